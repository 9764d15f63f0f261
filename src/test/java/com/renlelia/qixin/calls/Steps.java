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

    /** Runs the app (main looper, started screens) until the condition holds; fails after maxMillis. */
    static void waitFor(String what, Callable<Boolean> cond, long maxMillis) throws Exception {
        long end = System.currentTimeMillis() + maxMillis;
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            AppSession.current().follow(top(), 100);
        }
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
