package com.renlelia.qixin.utils;

import android.os.Message;

/**
 * Receives the messages posted to an ActivityHandler.
 */
public interface MessageCallback {
    void handleMessage(Message msg);
}
