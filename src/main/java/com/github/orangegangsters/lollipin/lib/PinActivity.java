package com.github.orangegangsters.lollipin.lib;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import com.github.orangegangsters.lollipin.lib.interfaces.LifeCycleInterface;

/**
 * Activity that reports its resume, pause and stop to the lock listener. Screens that do not
 * extend it report through the static a/b/c.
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
    public static void a(Activity activity) {
        if (listener != null) {
            listener.onActivityResumed(activity);
        }
    }

    /** Paused. */
    public static void b(Activity activity) {
        if (listener != null) {
            listener.onActivityPaused(activity);
        }
    }

    /** Stopped. */
    public static void c(Activity activity) {
        if (listener != null) {
            listener.onActivityStopped(activity);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        a(this);
    }

    @Override
    protected void onPause() {
        b(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        c(this);
        super.onStop();
    }
}
