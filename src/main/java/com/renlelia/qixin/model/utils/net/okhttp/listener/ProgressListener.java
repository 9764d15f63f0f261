package com.renlelia.qixin.model.utils.net.okhttp.listener;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * Told about the bytes of a request body written (upload). contentLength is -1 when unknown;
 * the responses are null until one arrives.
 */
public interface ProgressListener {
    void onProgress(long bytesReadOrWrite, long contentLength, boolean done, Request request,
                    Request networkRequest, Response response, Response networkResponse);
}
