package com.github.orangegangsters.lollipin.lib;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import com.github.orangegangsters.lollipin.lib.b.b;

/**
 * Activity that reports its resume, pause and stop to the lock listener. Screens that do not
 * extend it report through the static a/b/c.
 */
public class PinActivity extends AppCompatActivity {

    private static b listener;

    public static void setListener(b l) {
        listener = l;
    }

    public static void clearListener() {
        listener = null;
    }

    /** Resumed. */
    public static void a(Activity activity) {
        if (listener != null) {
            listener.a(activity);
        }
    }

    /** Paused. */
    public static void b(Activity activity) {
        if (listener != null) {
            listener.b(activity);
        }
    }

    /** Stopped. */
    public static void c(Activity activity) {
        if (listener != null) {
            listener.c(activity);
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
