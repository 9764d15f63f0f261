// Stand-in for the Umeng social share SDK (com.umeng.socialize, service not rebuilt): its logging helper, handing on to android.util.Log.
package com.umeng.socialize.utils;

public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg == null ? "null" : msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg == null ? "null" : msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg == null ? "null" : msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg == null ? "null" : msg);
    }
}
