/*
 * Sends an unread count to the launcher icon, either as a broadcast or by setting it on a
 * notification through reflection.
 */
package com.renlelia.qixin.utils;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Unread count on the launcher icon.
 */
public class BadgeUtils {
    private static final String TAG = "BadgeUtils";

    /** Launchers that listen for BADGE_COUNT_UPDATE (Samsung, LG, ...). */
    public static void setBadgeCount(Context context, int count) {
        // Without a launchable activity there is no class name to send, so no broadcast goes out.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            return;
        }
        ComponentName component = launch.getComponent();
        if (component == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        // Negative counts are sent as 0; a launcher with no receiver for this action ignores the
        // broadcast.
        intent.putExtra("badge_count", count < 0 ? 0 : count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }

    /** MIUI reads the count from the notification's extraNotification. */
    public static void setMiuiBadgeCount(Notification notification, int count) {
        // The field and method reached by reflection exist only on some systems; any failure,
        // including their absence, is logged at debug level and the count is not set.
        try {
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, count);
        } catch (Exception e) {
            Log.d(TAG, "not MIUI: " + e);
        }
    }
}
