package com.renlelia.qixin;

import android.content.Context;
import android.text.TextUtils;

import com.renlelia.qixin.exception.JeHttpException;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.xyjt.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Looks the company up by the stored phone number. The request goes to the company lookup address
 * (R.string.corp_lookup_url), else to the server set in the app's server settings; the reply
 * ({resp_code, encryptType, data}) is handed to the callback.
 */
public class IdentifyCodeFetcher {

    private static final String TAG = IdentifyCodeFetcher.class.getSimpleName();

    /** 按手机号查询企业信息的路径 */
    static final String IDENTIFY_PATH = "/plugins/eimplugin/corp/identify";

    private static final int TIMEOUT = 15 * 1000;

    private HttpCallback callback;

    public IdentifyCodeFetcher() {
    }

    public void setCallback(HttpCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs on TaskExecutor. Without a configured server the callback gets onFailure.
     */
    public void fetch(final String phoneNumber) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = request(buildUrl(JeApplication.getAppContext(), "phone", phoneNumber));
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                } catch (JeHttpException e) {
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            }
        });
    }

    /**
     * The lookup url (R.string.corp_lookup_url, or when that is empty the configured server's) with
     * one query parameter (phone or identifyCode).
     */
    public static String buildUrl(Context context, String param, String value) throws JeHttpException {
        if (context == null) {
            throw new JeHttpException("no application context");
        }
        String lookupUrl = context.getString(R.string.corp_lookup_url);
        String host = JeApplication.serverAddr.getEimHttpsIP(context);
        int port = JeApplication.serverAddr.getEimHttpsPort(context);
        if (TextUtils.isEmpty(lookupUrl) && (TextUtils.isEmpty(host) || "0.0.0.0".equals(host))) {
            throw new JeHttpException("server address not configured");
        }
        try {
            return (TextUtils.isEmpty(lookupUrl) ? "https://" + host + ":" + port + IDENTIFY_PATH + "?"
                    : lookupUrl + (lookupUrl.contains("?") ? "&" : "?")) + param + "="
                    + URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            throw new JeHttpException(e.getMessage());
        }
    }

    /** GETs the url and returns the body (UTF-8); any status but 200 is a failure. */
    public static String request(String url) throws JeHttpException {
        JeLog.d(TAG, "fetch " + url);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new JeHttpException("http status " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new JeHttpException(e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
