/*
 * Keeps weak references to the registered activities and to the one resumed last, so tracking
 * never keeps a destroyed activity alive; every method synchronizes on the single instance.
 */
package com.renlelia.qixin.utils;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities (from onCreate to onDestroy) and the one resumed last.
 */
public class ActivityTracker {
    private static ActivityTracker instance;

    private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();
    private WeakReference<Activity> resumed;

    private ActivityTracker() {
    }

    public static synchronized ActivityTracker getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public synchronized void register(Activity activity) {
        // Duplicates are not checked; unregister removes every matching entry.
        activities.add(new WeakReference<Activity>(activity));
    }

    public synchronized void unregister(Activity activity) {
        // The loop walks backwards so removing by index skips no entries, and it drops cleared
        // references along the way.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (a == null || a == activity) {
                activities.remove(i);
            }
        }
        // The resumed reference is cleared only when it points to this activity.
        if (resumed != null && resumed.get() == activity) {
            resumed = null;
        }
    }

    public synchronized void onResumed(Activity activity) {
        resumed = new WeakReference<Activity>(activity);
    }

    /** The activity resumed last, or null. */
    public synchronized Activity getResumedActivity() {
        return resumed != null ? resumed.get() : null;
    }
}
