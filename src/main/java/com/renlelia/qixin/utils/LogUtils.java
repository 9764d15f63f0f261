/*
 * Static logging and flag helpers: verbose writes at VERBOSE level under the public, changeable
 * TAG, and hasFlag checks that every bit of a mask is set.
 */
package com.renlelia.qixin.utils;

import android.util.Log;

public class LogUtils {
    public static String TAG = "ZhangSan";

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    private static boolean debugFlag = false;
    private static boolean releaseFlag = false;
    private static boolean traceFlag = false;

    /**
     * 是否是空
     * @param value
     * @return
     */
    public static boolean isNull(Object value) {
        return value == null;
    }

    /**
     * 是否包含某此表识
     * @param flags
     * @param flag
     * @return
     */
    public static boolean hasFlag(int flags, int flag) {
        // A zero flag always gives true; flags 6 with flag 2 gives true, and with flag 9 gives
        // false.
        return (flags & flag) == flag;
    }
}
