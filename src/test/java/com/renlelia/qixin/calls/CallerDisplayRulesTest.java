/*
 * Checks which phone-line rings produce a caller card and that at most one card shows. cards keeps
 * the overlay windows whose view tree holds a nickname field. A ring from an unknown number shows
 * nothing; a colleague's ring shows one card; a second ring with no idle between keeps that single
 * card with the first caller's name; idle removes it.
 */
package com.renlelia.qixin.calls;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renlelia.qixin.AppSession;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.renlelia.qixin.calls.CallerDisplayJobTest.phoneState;
import static com.renlelia.qixin.calls.CallerDisplayJobTest.views;
import static org.junit.Assert.assertEquals;

/** Caller display rules: a stranger's number shows nothing; one card at a time; idle clears it. */
@RunWith(RobolectricTestRunner.class)
public class CallerDisplayRulesTest {

    /** The caller cards on screen (the overlay windows with a caller name). */
    static List<View> cards(WindowManager wm) {
        // A fresh list is built on each call, so every wait re-reads the windows currently added.
        List<View> out = new ArrayList<View>();
        for (View v : views(wm)) {
            if (v.findViewById(R.id.nickname) != null) {
                out.add(v);
            }
        }
        return out;
    }

    @Test
    public void strangersShowNothingAndASecondRingDoesNotStackCards() throws Exception {
        AppSession.loginAs("zhangsan", "zs123456");
        final WindowManager wm = (WindowManager) Steps.core().getSystemService(Context.WINDOW_SERVICE);

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13912345678");
        // An absent card cannot be waited for, so the app runs for a fixed second to give it time
        // to add one before the count is checked.
        AppSession.current().follow(Steps.top(), 1000);
        assertEquals(0, cards(wm).size());
        // Idle between rings so the colleague's ring below starts from a cleared line.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        // lisi rings, then (call waiting) wangwu: still lisi's one card
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13800000002");
        Steps.waitFor("caller card", () -> cards(wm).size() == 1, 5000);
        // A second ringing state arrives while the first card is still up, with no idle in
        // between.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13800000003");
        AppSession.current().follow(Steps.top(), 1000);
        assertEquals(1, cards(wm).size());
        // The card still shows the first caller, so the second ring neither stacks nor replaces
        // it.
        assertEquals("李四", ((TextView) cards(wm).get(0).findViewById(R.id.nickname)).getText().toString());

        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        Steps.waitFor("card removed", () -> cards(wm).isEmpty(), 5000);
    }
}
