package com.renlelia.qixin;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.xyjt.R;

/** Test helper: what a user does on the main screen (drawer rows). */
public final class MainSteps {

    private MainSteps() {
    }

    /** Opens the drawer, taps the row with this id, and lets the drawer finish closing (no frames run here). */
    public static void drawerItem(MainActivity main, int id) {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        View row = main.findViewById(R.id.navi_fragment_container).findViewById(id);
        row.performClick();
        drawer.closeDrawer(GravityCompat.START, false);
    }

    /** A finger tap (down, up) in the middle of v, then the looper runs on past the tap's ripple. */
    public static void tap(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        android.view.MotionEvent down = android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
    }
}
