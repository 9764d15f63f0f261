// Stand-in for Tencent Bugly's com.tencent.bugly.crashreport.CrashReport (crash reporting
// service, not rebuilt). Keeps the settings locally; caught exceptions are written to logcat
// with the user id, scene tag and the recent BuglyLog lines instead of being uploaded.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import com.tencent.bugly.crashreport.common.info.a;

public class CrashReport {

    private static final String TAG = "CrashReport";

    private static Context appContext;
    private static String appId;
    private static boolean debug;
    private static UserStrategy strategy;
    private static String userId;

    public static class UserStrategy {

        private final Context context;
        private String appChannel;

        public UserStrategy(Context context) {
            this.context = context;
        }

        public synchronized UserStrategy setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public synchronized String getAppChannel() {
            return appChannel;
        }
    }

    /**
     * Only the settings are stored, and no crash handler is installed, so uncaught exceptions are
     * neither captured nor reported, unlike Bugly's initCrashReport, which sets up capture of the
     * app's crashes.
     */
    public static synchronized void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy userStrategy) {
        appContext = context == null ? null : context.getApplicationContext();
        CrashReport.appId = appId;
        debug = isDebug;
        strategy = userStrategy;
        Log.i(TAG, "crash report (local only) initialised, app id " + appId
                + (userStrategy != null && userStrategy.getAppChannel() != null ? ", channel " + userStrategy.getAppChannel() : ""));
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    public static synchronized String getUserId() {
        return userId;
    }

    public static void postCatchedException(Throwable thr) {
        if (thr == null) {
            return;
        }
        StringBuilder sb = new StringBuilder("caught exception, user ").append(getUserId());
        if (appContext != null) {
            sb.append(", scene tag ").append(a.a(appContext).a());
        }
        String recent = BuglyLog.recent();
        if (recent.length() > 0) {
            sb.append("\nrecent log:\n").append(recent);
        }
        Log.w(TAG, sb.toString(), thr);
    }
}
