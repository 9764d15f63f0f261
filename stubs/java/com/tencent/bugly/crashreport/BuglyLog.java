// Stand-in for Tencent Bugly's com.tencent.bugly.crashreport.BuglyLog: writes to logcat and
// keeps the most recent lines (up to the cache size in characters) for CrashReport.
package com.tencent.bugly.crashreport;

import android.util.Log;

public class BuglyLog {

    private static final StringBuilder cache = new StringBuilder();
    private static int cacheSize = 10 * 1024;

    public static synchronized void setCache(int size) {
        cacheSize = Math.max(0, size);
        trim();
    }

    public static void v(String tag, String msg) {
        write("V", tag, msg);
    }

    public static void d(String tag, String msg) {
        write("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        write("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        write("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        write("E", tag, msg);
    }

    /** Logs one line at level V/D/I/W/E and keeps it in the cache. */
    static void write(String level, String tag, String msg) {
        int priority = "V".equals(level) ? Log.VERBOSE : "D".equals(level) ? Log.DEBUG
                : "I".equals(level) ? Log.INFO : "W".equals(level) ? Log.WARN : Log.ERROR;
        Log.println(priority, tag == null ? "" : tag, msg == null ? "null" : msg);
        synchronized (BuglyLog.class) {
            cache.append(System.currentTimeMillis()).append(' ').append(level).append('/')
                    .append(tag).append(": ").append(msg).append('\n');
            trim();
        }
    }

    /** The cached lines, oldest first. */
    static synchronized String recent() {
        return cache.toString();
    }

    private static void trim() {
        if (cache.length() > cacheSize) {
            cache.delete(0, cache.length() - cacheSize);
        }
    }
}
