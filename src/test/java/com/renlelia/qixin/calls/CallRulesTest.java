/*
 * Drives the phone tab's dialpad through two calls that must not connect, checking each by its
 * toast and by the call state the core service reports. The dial helper types a number into the
 * input and taps the dialpad's call button. The test first dials the logged-in account's own
 * number and checks that it is refused on the spot. Then it makes the far end withhold its answer,
 * dials a colleague, and rejects the ringing call with 486, which must close the in-call screen
 * with the refusal message.
 */
package com.renlelia.qixin.calls;

import android.view.View;
import android.widget.EditText;

import com.renlelia.qixin.AppSession;
import com.renlelia.qixin.ui.InCallActivity;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.fragment.PhoneFragment;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.RemotePeer;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The dialpad's rules: no call to one's own number; a call the far end refuses says so and closes. */
@RunWith(RobolectricTestRunner.class)
public class CallRulesTest {

    /**
     * Finds the call button by its visible label rather than by id, so the label resource must
     * match the button's text exactly or the lookup yields null.
     */
    static void dial(MainActivity main, PhoneFragment phone, String number) {
        ((EditText) phone.getView().findViewById(R.id.num_input)).setText(number);
        Steps.withText(phone.getView().findViewById(R.id.dialpad), main.getString(R.string.dialpad_call)).performClick();
    }

    @Test
    public void ownNumberIsRefusedAndARejectedCallClosesWithItsReason() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        // Dialling is only attempted once registration reports state 200, within a 20 s limit.
        Steps.waitFor("SIP registration", () -> Steps.core().sipPhoneManager.getRegStateCode() == 200, 20000);
        PhoneFragment phone = Steps.openTab(main, PhoneFragment.class);

        // The screen count taken here serves twice: to show that the refused dial opened no
        // screen, and as the start index from which awaitAny looks for the in-call screen.
        int screens = AppSession.current().screens.size();
        dial(main, phone, "8001");
        // Runs the app for 500 ms so the refusal and its toast are processed before the toast is
        // read.
        AppSession.current().follow(main, 500);
        assertEquals(main.getString(R.string.not_support_call_myself), Steps.lastToast());
        assertEquals(screens, AppSession.current().screens.size());
        // The refused number is left in the input rather than cleared.
        assertEquals("8001", ((EditText) phone.getView().findViewById(R.id.num_input)).getText().toString());

        // lisi's phone rings but lisi refuses (486 busy here)
        RemotePeer.setAnswers(false);
        dial(main, phone, "8002");
        // Only screens started at or after the recorded index are searched, so an earlier screen
        // cannot satisfy the wait.
        final InCallActivity call = (InCallActivity) AppSession.awaitAny(screens, 10000, InCallActivity.class);
        // The dialpad toggle shows while the call rings, before any answer; mute_layout appears
        // only once a call connects.
        Steps.waitFor("ringing", () -> call.findViewById(R.id.show_dialpad).getVisibility() == View.VISIBLE, 10000);
        // The current call's cid is taken while it still exists.
        assertTrue(RemotePeer.reject(Steps.core().sipPhoneManager.getCurrentCall().getCid(), 486));
        Steps.waitFor("closed", () -> call.isFinishing(), 10000);
        assertEquals(main.getString(R.string.call_refused), Steps.lastToast());
        assertTrue(Steps.core().sipPhoneManager.getCurrentCall() == null);
        // The mute controls never showed, so the call closed without having connected.
        assertTrue(call.findViewById(R.id.mute_layout).getVisibility() != View.VISIBLE);
    }
}
