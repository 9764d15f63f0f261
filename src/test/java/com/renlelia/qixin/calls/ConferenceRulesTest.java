/*
 * Logs in as an account without the conference privilege, picks one member, and taps begin. The
 * refusal must reach the user as a toast, the server must hold no conference, and the conference
 * manager must keep the same text as its result message.
 */
package com.renlelia.qixin.calls;

import com.renlelia.qixin.AppSession;
import com.renlelia.qixin.ui.ConfOperationActivity;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.CtiPart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A user without the conference privilege is refused by the server with its own message. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceRulesTest {

    @Test
    public void aUserWithoutTheConferencePrivilegeIsToldSo() throws Exception {
        MainActivity main = AppSession.loginAs("lisi", "ls123456");
        // Picks a single number through the same member-picker flow as the conference job test.
        final ConfOperationActivity conf = ConferenceJobTest.pickAndConfirm(main, "13800000001");
        conf.findViewById(R.id.conf_begin).performClick();
        final String refused = main.getString(R.string.conference_no_privilege_fail);
        // The toast is compared with the privilege-failure string, not with just any toast.
        Steps.waitFor("refusal shown", () -> refused.equals(Steps.lastToast()), 10000);
        // No conference was recorded on the server.
        assertTrue(CtiPart.running.conferences.isEmpty());
        assertEquals(refused, Steps.core().conferenceManager.getResultMessage());
    }
}
