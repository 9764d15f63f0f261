package com.renlelia.qixin.utils;

import android.os.SystemClock;
import android.util.Log;

/**
 * Times one span (from opening a chat to leaving it) and logs its length.
 */
public class PerfMonitor {
    private static final String TAG = "PerfMonitor";
    private static long startMillis;

    public static synchronized void start() {
        startMillis = SystemClock.elapsedRealtime();
    }

    public static synchronized void stop() {
        if (startMillis != 0) {
            Log.d(TAG, "elapsed " + (SystemClock.elapsedRealtime() - startMillis) + " ms");
            startMillis = 0;
        }
    }
}
