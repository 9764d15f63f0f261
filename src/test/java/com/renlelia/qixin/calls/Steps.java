package com.renlelia.qixin.calls;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlelia.qixin.AppSession;
import com.renlelia.qixin.CoreService;

import java.util.concurrent.Callable;

/** Test helper for the call jobs: waiting while the app runs, finding views by text. */
final class Steps {

    private Steps() {
    }

    static CoreService core() {
        return AppSession.current().service.get();
    }

    /**
     * Runs the app (main looper, started screens) until the condition holds; fails after maxMillis.
     * The device's clock goes on as real time does (the paused looper's clock stands still
     * otherwise), so delayed work (the SIP engine's timers, postDelayed) comes due.
     */
    static void waitFor(String what, Callable<Boolean> cond, long maxMillis) throws Exception {
        long end = System.currentTimeMillis() + maxMillis;
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            AppSession.current().follow(top(), 100);
            closeFinished();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    /** Taps the main screen's tab that shows a fragment of this class and returns the fragment. */
    static <T> T openTab(com.renlelia.qixin.ui.MainActivity main, Class<T> cls) throws Exception {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(com.renlelia.xyjt.R.id.viewpager);
        android.support.design.widget.TabLayout tabs = (android.support.design.widget.TabLayout) main.findViewById(com.renlelia.xyjt.R.id.tabs);
        com.renlelia.qixin.ui.widget.FragmentPagerAdapter adapter = (com.renlelia.qixin.ui.widget.FragmentPagerAdapter) pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (cls.isInstance(adapter.getItem(i))) {
                ((View) tabs.getTabAt(i).getCustomView().getParent()).performClick();
                AppSession.current().follow(main, 300);
                return cls.cast(adapter.getItem(i));
            }
        }
        throw new AssertionError("no tab with " + cls.getSimpleName());
    }

    /**
     * The host's part: a screen the app finished is destroyed soon after, as Android does (its
     * onDestroy drops its listeners), not left listening. The screens that end their process on
     * close are not used by these tests.
     */
    static void closeFinished() {
        for (Activity a : new java.util.ArrayList<Activity>(AppSession.current().screens)) {
            if (a.isFinishing() && !a.isDestroyed()) {
                android.app.Instrumentation host = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
                host.callActivityOnPause(a);
                host.callActivityOnStop(a);
                host.callActivityOnDestroy(a);
            }
        }
    }

    /** Taps the row with this title in the popup menu shown last (SubMenuPopup). */
    static void popupItem(String title) {
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            throw new AssertionError("no popup for " + title);
        }
        tapText(popup.getContentView(), title);
    }

    /** Taps the view showing text under root (or the row holding it that takes the tap). */
    static void tapText(View root, String text) {
        View v = withText(root, text);
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) {
            throw new AssertionError("nothing to tap showing " + text);
        }
        v.performClick();
    }

    /** The text of the toast shown last (the app's CustomToast carries it in its TextView). */
    static String lastToast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (t != null && t.getView() instanceof TextView) {
            return ((TextView) t.getView()).getText().toString();
        }
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    static Activity top() {
        java.util.List<Activity> s = AppSession.current().screens;
        return s.isEmpty() ? null : s.get(s.size() - 1);
    }

    /** The first view under root whose text is exactly text, or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = withText(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
