package com.renlelia.qixin.calls;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renlelia.qixin.AppSession;
import com.renlelia.qixin.providers.CallLogProvider;
import com.renlelia.qixin.service.SipCallLog;
import com.renlelia.qixin.ui.CallDetailsActivity;
import com.renlelia.qixin.ui.InCallActivity;
import com.renlelia.qixin.ui.IncomingCallActivity;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.fragment.PhoneFragment;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.RemotePeer;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A VoIP call dialled on the dialpad (connected, hung up, in the call log) and an incoming call answered. */
@RunWith(RobolectricTestRunner.class)
public class CallJobTest {

    /** Dials the number on the phone tab's dialpad; the far end answers; the user hangs up and the call log names the callee. */
    static PhoneFragment dialAndHangUp(MainActivity main, String number, String callee) throws Exception {
        // the SIP account from cti.<domain> gets registered at login
        Steps.waitFor("SIP registration", () -> Steps.core().sipPhoneManager.getRegStateCode() == 200, 20000);
        PhoneFragment phone = Steps.openTab(main, PhoneFragment.class);
        assertNotNull("phone tab", phone);
        ((EditText) phone.getView().findViewById(R.id.num_input)).setText(number);
        View dialpad = phone.getView().findViewById(R.id.dialpad);
        Steps.withText(dialpad, main.getString(R.string.dialpad_call)).performClick();

        final InCallActivity call = AppSession.await(InCallActivity.class, 10000);
        // the far end (stand-in engine) rings and answers: the in-call controls show
        Steps.waitFor("connected", () -> call.findViewById(R.id.mute_layout).getVisibility() == View.VISIBLE, 10000);
        call.findViewById(R.id.dialpad_btn).performClick();
        Steps.waitFor("hung up", () -> call.isFinishing() && Steps.core().sipPhoneManager.getCurrentCall() == null, 10000);

        // the phone tab's call log lists the call under the callee's name
        final View history = phone.getView().findViewById(R.id.call_history_list);
        Steps.waitFor("call in the call log", () -> Steps.withText(history, callee) != null, 10000);
        return phone;
    }

    @Test
    public void dialsFromTheDialpadThenAnswersAnIncomingCall() throws Exception {
        final MainActivity main = AppSession.loginAs("zhangsan", "zs123456");

        dialAndHangUp(main, "8002", "李四");
        boolean logged = false;
        for (SipCallLog log : CallLogProvider.getInstance(main).getCallLogs(301, 20, 0)) {
            logged |= log.getCallNum() != null && log.getCallNum().endsWith("8002");
        }
        assertTrue("outgoing call in the call log", logged);

        // lisi calls in: the incoming screen shows, the user answers, lisi hangs up
        final int cid = RemotePeer.incomingCall("sip:8002@sip.xyjt.local");
        assertTrue(cid >= 0);
        IncomingCallActivity incoming = AppSession.await(IncomingCallActivity.class, 10000);
        // the caller is known by the SIP number: the incoming screen names lisi
        assertEquals("李四", ((TextView) incoming.findViewById(R.id.callee_name)).getText().toString());
        int from = AppSession.current().screens.size();
        incoming.findViewById(R.id.answer_call_layout).performClick();
        final InCallActivity answered = (InCallActivity) AppSession.awaitAny(from, 10000, InCallActivity.class);
        assertEquals("answer_call_action", answered.getIntent().getAction());
        Steps.waitFor("answered", () -> answered.findViewById(R.id.mute_layout).getVisibility() == View.VISIBLE, 10000);
        RemotePeer.hangup(cid);
        Steps.waitFor("far end hung up", () -> answered.isFinishing(), 10000);
        assertTrue(Steps.core().sipPhoneManager.getCurrentCall() == null);
    }

    @Test
    public void callDetailsFromTheCallLog() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        PhoneFragment phone = dialAndHangUp(main, "8002", "李四");
        int from = AppSession.current().screens.size();
        Steps.tapText(phone.getView().findViewById(R.id.call_history_list), "李四");
        final CallDetailsActivity details = (CallDetailsActivity) AppSession.awaitAny(from, 10000, CallDetailsActivity.class);
        // lisi's card (name, English name) with the IP call and message buttons, and the call listed
        Steps.waitFor("call listed", () -> ((ListView) details.findViewById(R.id.call_list)).getCount() == 1, 10000);
        assertEquals("李四(Li Si)", ((TextView) details.findViewById(R.id.name)).getText().toString());
        assertTrue(details.findViewById(R.id.ip_call_btn).isShown() && details.findViewById(R.id.message_btn).isShown());
    }
}
