// Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (usage statistics service,
// not rebuilt): nothing is sent; events and page/session changes are logged at debug level.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";
    private static boolean activityDurationTrack = true;

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }

    public static void onResume(Context context) {
        if (activityDurationTrack && context != null) {
            Log.d(TAG, "resume " + context.getClass().getSimpleName());
        }
    }

    public static void onPause(Context context) {
        if (activityDurationTrack && context != null) {
            Log.d(TAG, "pause " + context.getClass().getSimpleName());
        }
    }

    public static void openActivityDurationTrack(boolean track) {
        activityDurationTrack = track;
    }

    /** Online parameters are not fetched (no service); the defaults stay. */
    public static void updateOnlineConfig(Context context) {
    }
}
