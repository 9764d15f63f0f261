package com.renlelia.qixin.calls;

import android.view.View;
import android.widget.EditText;

import com.renlelia.qixin.AppSession;
import com.renlelia.qixin.ui.ConfCallActivity;
import com.renlelia.qixin.ui.ConfOperationActivity;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.fragment.PhoneFragment;
import com.renlelia.qixin.ui.pickmember.PickMemberActivity;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.CtiPart;

import static org.junit.Assert.assertEquals;

/**
 * Job 30: a voice conference as the user makes it: the conference button (FAB) → pick members
 * (phone numbers typed and added) → confirm → begin; the PBX brings everybody in, the chairman
 * mutes all from the control menu and ends it, and it is kept in the history.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceJobTest {

    /** From the main screen to the conference screen with these numbers picked. */
    static PhoneFragment phone;

    static ConfOperationActivity pickAndConfirm(MainActivity main, String... numbers) throws Exception {
        phone = Steps.openTab(main, PhoneFragment.class);
        main.findViewById(R.id.fab_main_conf).performClick();
        final PickMemberActivity pick = AppSession.await(PickMemberActivity.class, 10000);
        for (String n : numbers) {
            ((EditText) pick.findViewById(R.id.pick_members_search_edit)).setText(n);
            Steps.waitFor("add row", () -> pick.findViewById(R.id.pick_members_search_add_layout).getVisibility() == View.VISIBLE, 5000);
            pick.findViewById(R.id.pick_members_search_add_btn).performClick();
        }
        int from = AppSession.current().screens.size();
        pick.findViewById(R.id.pick_member_ok_btn).performClick();
        return (ConfOperationActivity) AppSession.awaitAny(from, 10000, ConfOperationActivity.class);
    }

    @Test
    public void createsControlsEndsAndKeepsAConference() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        final ConfOperationActivity conf = pickAndConfirm(main, "13800000002", "13800000003");
        int before = CtiPart.running.conferences.size();
        conf.findViewById(R.id.conf_begin).performClick();
        Steps.waitFor("conference created", () -> CtiPart.running.conferences.size() == before + 1, 10000);
        final CtiPart.Conf c = CtiPart.running.conferences.values().iterator().next();
        assertEquals(3, c.members.size());
        // the PBX reaches every member's phone
        Steps.waitFor("members in", () -> {
            for (CtiPart.Member m : c.members) {
                if (m.state != CtiPart.M_IN) {
                    return false;
                }
            }
            return true;
        }, 10000);
        // the conference server calls the chairman's SIP phone: the conference call screen, answered
        ConfCallActivity ring = AppSession.await(ConfCallActivity.class, 10000);
        int at = AppSession.current().screens.size();
        ring.findViewById(R.id.answer_call_layout).performClick();
        final ConfOperationActivity control = (ConfOperationActivity) AppSession.awaitAny(at, 10000, ConfOperationActivity.class);
        Steps.waitFor("control screen", () -> control.findViewById(R.id.conf_ctrl_menu) != null
                && control.findViewById(R.id.conf_ctrl_menu).isShown(), 10000);

        control.findViewById(R.id.conf_ctrl_menu).performClick();
        Steps.popupItem(control.getString(R.string.conf_all_mute));
        Steps.waitFor("all muted", () -> c.muted, 10000);
        for (CtiPart.Member m : c.members) {
            assertEquals(m.callNumber, m.sipAccount.equals("8001") ? CtiPart.R_CHAIR : CtiPart.R_MUTED, m.role);
        }

        control.findViewById(R.id.conf_ctrl_menu).performClick();
        Steps.popupItem(control.getString(R.string.finish_conf));
        Steps.waitFor("ended", () -> c.state == CtiPart.C_OVER, 10000);
        // back on the phone tab, the conference is listed in the history under its title
        final View phoneTab = phone.getView();
        final String title = "张三" + main.getString(R.string.conf_default_title_name);
        assertEquals(title, c.subject);
        Steps.waitFor("in the history", () -> Steps.withText(phoneTab, title) != null, 10000);
    }
}
