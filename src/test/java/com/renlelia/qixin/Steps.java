/*
 * Test helpers that run the program in 100 ms steps until a condition on the top screen holds,
 * walk from launch to the login screen, and tap a row in the latest dialog's list. until is the
 * core loop, and untilScreen and toLoginScreen build on it. clickSheetRow uses find to reach the
 * list.
 */
package com.renlelia.qixin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renlelia.xyjt.R;

import org.robolectric.shadows.ShadowDialog;

/** Test helper: runs the program until something the user would see holds, and taps sheet rows. */
public final class Steps {

    /**
     * A check run against the current top screen after each step.
     */
    public interface Cond {
        boolean holds(Activity top);
    }

    private Steps() {
    }

    /** Follows the app (looper, services, started activities) until cond holds; fails after millis. */
    public static Activity until(ProgramStart ps, Activity top, long millis, Cond cond) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // follow may return a new top screen, which replaces the old one and is passed to the
            // condition; the condition is tested before the deadline, so it is checked at least
            // once even when millis is 0.
            top = ps.follow(top, 100);
            if (cond.holds(top)) {
                return top;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not reached within " + millis + " ms; top: " + top.getClass().getSimpleName()
                        + ", last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        }
    }

    public static Activity untilScreen(ProgramStart ps, Activity top, final Class<? extends Activity> cls, long millis)
            throws Exception {
        return until(ps, top, millis, new Cond() {
            public boolean holds(Activity a) {
                return cls.isInstance(a);
            }
        });
    }

    /** From the program's start to the account/password login screen (wizard → login). */
    public static Activity toLoginScreen(ProgramStart ps) throws Exception {
        // Called for its effect before the program starts; the returned server is not kept.
        standin.server.StandInServer.get();
        Activity top = ps.start(new Intent(Intent.ACTION_MAIN), 1500);
        View wizardButton = top.findViewById(R.id.btn_layout);
        // The wizard button is tapped only if the first screen has it.
        if (wizardButton != null) {
            wizardButton.performClick();
        }
        return untilScreen(ps, top, com.renlelia.qixin.ui.account.AccountDirectLoginActivity.class, 10000);
    }

    /** Taps row `position` of the bottom sheet / dialog list shown last. */
    public static void clickSheetRow(int position) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            throw new AssertionError("no sheet shown");
        }
        RecyclerView rv = find(d.getWindow().getDecorView(), RecyclerView.class);
        // The list is measured 1080 wide and at most 1920 high and then laid out so its view
        // holders exist; a position outside the laid-out rows has no holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Depth-first, checking the view itself before its children in order; returns the first match,
     * or null when none matches.
     */
    public static <T> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), cls);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
