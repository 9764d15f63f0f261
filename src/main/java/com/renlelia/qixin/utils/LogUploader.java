/*
 * Uploads a local file with a blocking HTTPS PUT, either to one of the configured server's WebDAV
 * log folders or to a caller-given URL, and copies files through file channels. postReport builds
 * a one-use OkHttp client with a logging progress listener, picks the server address, builds the
 * target URL from the target code, sends the file and releases the client on every outcome.
 * Failures are logged and turned into a false return rather than thrown.
 */
package com.renlelia.qixin.utils;

import android.content.Context;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.model.utils.log.LogWrapper;
import com.renlelia.qixin.model.utils.net.helper.HttpClientHelper;
import com.renlelia.qixin.model.utils.net.okhttp.builder.HttpClientBuilder;
import com.renlelia.qixin.model.utils.net.okhttp.listener.ProgressListener;
import com.renlelia.qixin.service.JeLog;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.tls.OkHostnameVerifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

public class LogUploader {
    static boolean uploading = false;

    public LogUploader() {
    }

    /**
     * Uploads the file with a blocking HTTPS PUT, so it must run off the main thread. target selects
     * where it goes: 0 android logs, 1 or 2 blackbox, 3 voipqos, 4 the given url. Returns true only
     * for a 2xx response.
     */
    public static boolean postReport(Context context, File file, int target, String url) {
        // Logs each progress callback. A contentLength of -1 means the size is unknown, anything
        // below -1 is illegal, and 0 is logged as an error. Otherwise the percent is 100 * bytes /
        // length in long arithmetic, multiplied first so it does not truncate to 0: 512 of 2048
        // bytes gives 51200 / 2048 = 25.
        ProgressListener progressListener = new ProgressListener() {
            @Override
            @WorkerThread
            public void onProgress(long bytesReadOrWrite, long contentLength, boolean done, Request request, Request networkRequest, Response response, Response networkResponse) {
                if(contentLength < -1L) {
                    LogWrapper.error("LogReportUtils", "Illegal contentLength: " + String.valueOf(contentLength) + "\n" + networkRequest + "\n" + networkResponse);
                } else if(contentLength == -1L) {
                    LogWrapper.debug("LogReportUtils", "Unknown contentLength: " + String.valueOf(contentLength) + "\n" + networkRequest + "\n" + networkResponse);
                } else {
                    if(contentLength == 0L) {
                        LogWrapper.error("LogReportUtils", "Unknown error, eg: \'Request Redirects(state-code: 302)\'" + String.valueOf(contentLength) + "\n" + networkRequest + "\n" + networkResponse);
                    } else {
                        LogWrapper.logIfLoggable("LogReportUtils", com.joanzapata.utils.Strings.format("{precent}% done. done = {done}, bytesReadOrWrite = {bytesReadOrWrite}, contentLength = {contentLength}").with("precent", Long.valueOf(100L * bytesReadOrWrite / contentLength)).with("done", Boolean.valueOf(done)).with("bytesReadOrWrite", Long.valueOf(bytesReadOrWrite)).with("contentLength", Long.valueOf(contentLength)).build(), 3);
                    }
                }
            }
        };
        HttpClientBuilder httpClientBuilder = new HttpClientBuilder();
        // Connect, read and write may each take up to one minute before a SocketTimeoutException
        // ends the upload.
        OkHttpClient client = httpClientBuilder.create().connectTimeout(1L, TimeUnit.MINUTES).readTimeout(1L, TimeUnit.MINUTES).writeTimeout(1L, TimeUnit.MINUTES).progressListener(progressListener).build();
        String serverIP = JeApplication.serverAddr.getEimHttpsIP(context);
        int serverPort = JeApplication.serverAddr.getEimHttpsPort(context);
        // With no HTTPS address from serverAddr, host and port both come from ConfigUtils, so a
        // fallback host is never paired with the serverAddr port.
        if(TextUtils.isEmpty(serverIP)) {
            serverIP = ConfigUtils.getInnerAddress(context);
            serverPort = ConfigUtils.getPort(context);
        }

        // Each run of whitespace becomes one hyphen, so "crash  log 1.txt" becomes
        // "crash-log-1.txt"; targets 1 and 2 use the unchanged name instead.
        String fileName = file.getName().replaceAll("\\s{1,}", "-");

        try {
            // Any target other than 0 to 4 leaves this empty. That skips replaceUrlDomain, makes
            // new URL throw MalformedURLException and ends at the final return false.
            String uploadUrl = "";
            if(target == 0) {
                uploadUrl = "https://" + serverIP + ":" + serverPort + "/plugins/eimplugin/webdav/logs/android/" + fileName;
            } else if(target == 1 || target == 2) {
                uploadUrl = "https://" + serverIP + ":" + serverPort + "/plugins/eimplugin/webdav/logs/blackbox/" + file.getName();
            } else if(target == 3) {
                uploadUrl = "https://" + serverIP + ":" + serverPort + "/plugins/eimplugin/webdav/logs/voipqos/" + fileName;
            } else if(target == 4) {
                uploadUrl = url;
            }

            String resolvedUrl = uploadUrl;
            if(!TextUtils.isEmpty(uploadUrl)) {
                resolvedUrl = JeApplication.serverAddr.replaceUrlDomain(uploadUrl);
            }

            URL requestUrl = new URL(resolvedUrl);
            JeLog.d("LogReportUtils", "postReport, server url: " + requestUrl);
            // Initializing with null managers uses the platform's default key managers, trust
            // store and random source, and OkHostnameVerifier then checks the certificate's names
            // against the host.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            client.setSslSocketFactory(sslContext.getSocketFactory());
            client.setHostnameVerifier(OkHostnameVerifier.INSTANCE);
            MediaType mediaType = MediaType.parse("application/octet-stream");
            // The file is streamed from disk as the request is written, not loaded into memory
            // first.
            RequestBody requestBody = RequestBody.create(mediaType, file);
            Request.Builder uploadRequest = (new Request.Builder()).url(requestUrl);
            Request.Builder putRequest = uploadRequest.put(requestBody);
            Request request = putRequest.build();
            Response response = client.newCall(request).execute();
            // The body is closed before the status check so the connection is released on both
            // outcomes; a non-2xx status becomes an IOException handled by the catch below.
            response.body().close();
            if(!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            } else {
                return true;
            }
        } catch (NoSuchAlgorithmException e) {
            JeLog.stackTrace("LogReportUtils", e);
            return false;
        } catch (KeyManagementException e) {
            JeLog.stackTrace("LogReportUtils", e);
            return false;
        } catch (MalformedURLException e) {
            JeLog.stackTrace("LogReportUtils", e);
            JeLog.d("LogReportUtils", "upload2Srv onError, stream close MalformedURLException");
        } catch (SocketTimeoutException e) {
            JeLog.stackTrace("LogReportUtils", e);
            JeLog.d("LogReportUtils", "upload2Srv onError, stream close SocketTimeoutException");
            return false;
        } catch (IOException e) {
            JeLog.stackTrace("LogReportUtils", e);
            JeLog.d("LogReportUtils", "upload2Srv onError, stream close IOException2");
            return false;
        } catch (OutOfMemoryError e) {
            JeLog.stackTrace("LogReportUtils", e);
            return false;
        } finally {
            if(client != null && progressListener != null) {
                HttpClientHelper.releaseClient(client, progressListener);
            }

        }

        return false;
    }

    /**
     * Copies oldfile into newfile, which is created or truncated, with one FileChannel.transferTo
     * call over the source's full size; any IOException, including a missing source, gives false.
     */
    public static boolean copyFile(File oldfile, File newfile) {
        FileChannel inC = null;
        FileChannel outC = null;
        boolean copied;
        try {
            inC = (new FileInputStream(oldfile)).getChannel();
            outC = (new FileOutputStream(newfile)).getChannel();
            inC.transferTo(0L, inC.size(), outC);
            copied = true;
        } catch (IOException e) {
            e.printStackTrace();
            // Returning from the catch still runs finally, so a channel opened before the failure
            // is closed, such as the source when newfile can't be opened.
            copied = false;
            return copied;
        } finally {
            // a failed close after a successful copy reports failure
            if(inC != null) {
                try {
                    inC.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    copied = false;
                }
            }

            if(outC != null) {
                try {
                    outC.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    copied = false;
                }
            }

        }

        return copied;
    }
}
