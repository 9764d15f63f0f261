/*
 * Simulates the phone line's state broadcasts and checks the caller card that the app adds as an
 * overlay window. phoneState builds an ACTION_PHONE_STATE_CHANGED intent and sends it through the
 * core service. views reads every view added to the window manager from its Robolectric shadow.
 * The test rings with a colleague's mobile number, waits for exactly one card naming that
 * colleague, then sends idle and waits for the card to go.
 */
package com.renlelia.qixin.calls;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renlelia.qixin.AppSession;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A colleague's number ringing on the phone line shows the caller card; idle removes it. */
@RunWith(RobolectricTestRunner.class)
public class CallerDisplayJobTest {

    @Test
    public void showsTheColleagueWhileTheLineRings() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        final WindowManager wm = (WindowManager) Steps.core().getSystemService(android.content.Context.WINDOW_SERVICE);
        // This mobile number belongs to a colleague known to the app, so a card with a name is
        // expected.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13800000002");
        Steps.waitFor("caller card", () -> CallerDisplayRulesTest.cards(wm).size() == 1, 5000);
        View card = CallerDisplayRulesTest.cards(wm).get(0);
        assertEquals("李四", ((TextView) card.findViewById(R.id.nickname)).getText().toString());

        // The idle broadcast carries no number, matching what phoneState omits for null.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        Steps.waitFor("card removed", () -> CallerDisplayRulesTest.cards(wm).isEmpty(), 5000);
        assertTrue(main != null);
    }

    static void phoneState(String state, String number) {
        Intent i = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        i.putExtra(TelephonyManager.EXTRA_STATE, state);
        // The incoming-number extra is only added when a number is given.
        if (number != null) {
            i.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        Steps.core().sendBroadcast(i);
    }

    /**
     * Returns every overlay window, not just caller cards, so callers filter the result through
     * cards.
     */
    static List<View> views(WindowManager wm) {
        return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
    }
}
