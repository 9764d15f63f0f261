// Stand-in for Tencent Bugly's obfuscated internal logger com.tencent.bugly.proguard.z:
// b(format, args) writes one formatted info line to logcat.
package com.tencent.bugly.proguard;

import android.util.Log;

public class z {

    private static final String TAG = "CrashReport";

    public static boolean b(String format, Object... args) {
        if (format == null) {
            return false;
        }
        String msg;
        try {
            msg = args == null || args.length == 0 ? format : String.format(format, args);
        } catch (java.util.IllegalFormatException e) {
            msg = format;
        }
        Log.i(TAG, msg);
        return true;
    }
}
