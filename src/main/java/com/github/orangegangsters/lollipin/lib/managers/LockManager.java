/*
 * Keeps one AppLock per process and feeds it activity events from two sources. Screens that extend
 * PinActivity report through its static listener, and every other activity reports through an
 * application-wide lifecycle relay. enableAppLock must run before any lock screen completes a PIN,
 * because the relay and AppLockActivity both read the AppLock it creates.
 */
package com.github.orangegangsters.lollipin.lib.managers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.github.orangegangsters.lollipin.lib.PinActivity;

/**
 * Holds the app lock of the process. enableAppLock creates it and lets it follow every activity
 * of the application (and those that report through PinActivity).
 */
public class LockManager {

    private static LockManager instance;

    private AppLock appLock;
    private boolean callbacksRegistered = false;

    private LockManager() {
    }

    public static synchronized LockManager getInstance() {
        if (instance == null) {
            instance = new LockManager();
        }
        return instance;
    }

    public synchronized void enableAppLock(Context context, Class<? extends AppLockActivity> lockActivityClass) {
        // The same lock screen class keeps the existing AppLock and its timing state. A different
        // class gets a new one, whose empty last-active time asks for the PIN at the next resumed
        // screen when a PIN is set and the lock is on.
        if (appLock == null || appLock.getLockActivityClass() != lockActivityClass) {
            appLock = new AppLock(context, lockActivityClass);
        }
        PinActivity.setListener(appLock);
        Context app = context.getApplicationContext();
        // Registered once, since each extra relay would forward every event again; if the
        // application context is not an Application, the flag stays false and a later call can try
        // again.
        if (!callbacksRegistered && app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(new LifecycleRelay());
            callbacksRegistered = true;
        }
    }

    public boolean isAppLockEnabled() {
        return appLock != null && appLock.isEnabled();
    }

    /** The app lock, or null before enableAppLock. */
    public AppLock getAppLock() {
        return appLock;
    }

    /** Hands the application's activity lifecycle to the current app lock. */
    private class LifecycleRelay implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            // PinActivity screens are skipped because they already report through PinActivity's
            // static listener; without this check they would be counted twice. The relay reads
            // appLock at each event, so a replaced AppLock needs no new registration.
            if (appLock != null && !(activity instanceof PinActivity)) {
                appLock.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (appLock != null && !(activity instanceof PinActivity)) {
                appLock.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (appLock != null && !(activity instanceof PinActivity)) {
                appLock.onActivityStopped(activity);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
