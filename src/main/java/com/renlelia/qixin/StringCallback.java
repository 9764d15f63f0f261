package com.renlelia.qixin;

/**
 * Receives one string result, e.g. the SMS code found by SMSCodeBroadcast.
 */
public interface StringCallback {
    void onResult(String result);
}
