// Stand-in for android-json-rpc's org.alexd.jsonrpc.JSONRPCClient: a JSON-RPC client over HTTP(S)
// with HttpURLConnection. setSoTimeout is the read timeout; registerScheme(scheme, port) sets the
// default port for URLs of that scheme without one; call(method, params) returns the result
// member of the answer (the server's error member, a transport error or a bad answer throw
// JSONRPCException).
package org.alexd.jsonrpc;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class JSONRPCClient {

    private static final AtomicLong ids = new AtomicLong();

    private final String uri;
    private final JSONRPCParams.Versions version;
    private final Map<String, Integer> defaultPorts = new HashMap<String, Integer>();
    private int connectionTimeout = 15000;
    private int soTimeout = 15000;
    private String encoding = "UTF-8";

    protected JSONRPCClient(String uri, JSONRPCParams.Versions version) {
        this.uri = uri;
        this.version = version;
    }

    public static JSONRPCClient create(String uri, JSONRPCParams.Versions version) {
        return new JSONRPCClient(uri, version);
    }

    /** in ms */
    public synchronized void setConnectionTimeout(int timeout) {
        connectionTimeout = timeout;
    }

    /** read timeout, in ms */
    public synchronized void setSoTimeout(int timeout) {
        soTimeout = timeout;
    }

    /** registers the port used for URLs of this scheme that name none */
    public synchronized void registerScheme(String scheme, int port) {
        defaultPorts.put(scheme.toLowerCase(java.util.Locale.US), port);
    }

    public synchronized void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /** Runs method with named params and returns the answer's result. */
    public Object call(String method, JSONObject params) throws JSONRPCException {
        JSONObject request = new JSONObject();
        try {
            if (version == JSONRPCParams.Versions.VERSION_2) {
                request.put("jsonrpc", "2.0");
            }
            request.put("id", ids.incrementAndGet());
            request.put("method", method);
            request.put("params", params != null ? params : new JSONObject());
        } catch (JSONException e) {
            throw new JSONRPCException("Invalid JSON request", e);
        }
        JSONObject response = post(request);
        if (response.has("error") && !response.isNull("error")) {
            // The error object itself is the message ({"code":612,"message":"..."}): callers read
            // the code and the text back out of it.
            throw new JSONRPCException(String.valueOf(response.opt("error")));
        }
        return response.opt("result");
    }

    private JSONObject post(JSONObject request) throws JSONRPCException {
        int connectTimeout, readTimeout;
        String charset;
        URL url;
        synchronized (this) {
            connectTimeout = connectionTimeout;
            readTimeout = soTimeout;
            charset = encoding;
            url = resolve();
        }
        HttpURLConnection conn = null;
        try {
            byte[] body = request.toString().getBytes(charset);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json; charset=" + charset);
            conn.setRequestProperty("Accept", "application/json");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = in == null ? "" : read(in, charset);
            if (text.trim().length() == 0) {
                throw new JSONRPCException("HTTP error " + status + ", empty answer");
            }
            Object parsed;
            try {
                parsed = new JSONTokener(text).nextValue();
            } catch (JSONException e) {
                throw new JSONRPCException("Invalid JSON response (HTTP " + status + ")", e);
            }
            if (!(parsed instanceof JSONObject)) {
                throw new JSONRPCException("Invalid JSON response (HTTP " + status + ")");
            }
            return (JSONObject) parsed;
        } catch (IOException e) {
            throw new JSONRPCException("IO error: " + e.getMessage(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private URL resolve() throws JSONRPCException {
        try {
            URL url = new URL(uri);
            Integer port = defaultPorts.get(url.getProtocol().toLowerCase(java.util.Locale.US));
            if (url.getPort() == -1 && port != null) {
                url = new URL(url.getProtocol(), url.getHost(), port, url.getFile());
            }
            return url;
        } catch (MalformedURLException e) {
            throw new JSONRPCException("Bad URL " + uri, e);
        }
    }

    private static String read(InputStream in, String charset) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            return buf.toString(charset);
        } finally {
            in.close();
        }
    }
}
