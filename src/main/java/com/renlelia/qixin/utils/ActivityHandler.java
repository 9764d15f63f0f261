package com.renlelia.qixin.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread Handler that hands each message to its owner (an activity or fragment). The owner
 * is held weakly, so a pending message does not keep a finished screen alive.
 */
public class ActivityHandler extends Handler {
    private final WeakReference<MessageCallback> callbackRef;

    public ActivityHandler(MessageCallback callback) {
        super(Looper.getMainLooper());
        this.callbackRef = new WeakReference<MessageCallback>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageCallback callback = callbackRef.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
