package com.github.orangegangsters.lollipin.lib;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import com.github.orangegangsters.lollipin.lib.interfaces.LifeCycleInterface;

/**
 * Activity that reports its resume, pause and stop to the lock listener. Screens that do not
 * extend it report through the static notifyResumed, notifyPaused and notifyStopped.
 */
public class PinActivity extends AppCompatActivity {

    private static LifeCycleInterface listener;

    public static void setListener(LifeCycleInterface l) {
        listener = l;
    }

    public static void clearListener() {
        listener = null;
    }

    /** Resumed. */
    public static void notifyResumed(Activity activity) {
        if (listener != null) {
            listener.onActivityResumed(activity);
        }
    }

    /** Paused. */
    public static void notifyPaused(Activity activity) {
        if (listener != null) {
            listener.onActivityPaused(activity);
        }
    }

    /** Stopped. */
    public static void notifyStopped(Activity activity) {
        if (listener != null) {
            listener.onActivityStopped(activity);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        notifyResumed(this);
    }

    @Override
    protected void onPause() {
        notifyPaused(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        notifyStopped(this);
        super.onStop();
    }
}
