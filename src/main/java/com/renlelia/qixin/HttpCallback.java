package com.renlelia.qixin;

import com.renlelia.qixin.exception.JeHttpException;

/**
 * Result of an HTTP request: the response body, or the failure. Called on a worker thread.
 */
public interface HttpCallback {
    void onSuccess(String result);

    void onFailure(JeHttpException exp);
}
