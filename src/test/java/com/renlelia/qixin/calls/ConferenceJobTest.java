package com.renlelia.qixin.calls;

import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.renlelia.qixin.AppSession;
import com.renlelia.qixin.ui.ConfAppointmentActivity;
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
import static org.junit.Assert.assertTrue;

/**
 * A voice conference as the user makes it: the conference button (FAB) → pick members
 * (phone numbers typed and added) → confirm → begin; the PBX brings everybody in, the chairman
 * mutes all from the control menu and ends it, and it is kept in the history. The confirm screen's
 * "appointment" opens ConfAppointmentActivity, which books it for another day.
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

    /** The conference the server made last (each test of this class adds one). */
    static CtiPart.Conf newest() {
        CtiPart.Conf last = null;
        for (CtiPart.Conf c : CtiPart.running.conferences.values()) {
            last = last == null || Integer.parseInt(c.serial) > Integer.parseInt(last.serial) ? c : last;
        }
        return last;
    }

    @Test
    public void createsControlsEndsAndKeepsAConference() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        final ConfOperationActivity conf = pickAndConfirm(main, "13800000002", "13800000003");
        int before = CtiPart.running.conferences.size();
        conf.findViewById(R.id.conf_begin).performClick();
        Steps.waitFor("conference created", () -> CtiPart.running.conferences.size() == before + 1, 10000);
        final CtiPart.Conf c = newest();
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

    @Test
    public void appointsAConferenceForTomorrow() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        ConfOperationActivity confirm = pickAndConfirm(main, "13800000002");
        int from = AppSession.current().screens.size();
        confirm.findViewById(R.id.conf_appointment).performClick();
        final ConfAppointmentActivity appoint = (ConfAppointmentActivity) AppSession.awaitAny(from, 10000, ConfAppointmentActivity.class);
        String title = "张三" + main.getString(R.string.conf_default_title_name);
        assertEquals(title, ((EditText) appoint.findViewById(R.id.conf_title_edit)).getText().toString());
        NumberPicker day = (NumberPicker) appoint.findViewById(R.id.conf_date_picker);
        // the default start is the next half hour: from 23:30 on that is tomorrow, one slot after today
        java.util.Calendar now = java.util.Calendar.getInstance();
        boolean late = now.get(java.util.Calendar.HOUR_OF_DAY) == 23 && now.get(java.util.Calendar.MINUTE) >= 30;
        assertEquals(main.getString(R.string.today), day.getDisplayedValues()[day.getValue() - (late ? 1 : 0)]);

        // the user turns the day wheel one step on (tomorrow) and books
        day.setValue(4);
        org.robolectric.Shadows.shadowOf(day).getOnValueChangeListener().onValueChange(day, 3, 4);
        int before = CtiPart.running.conferences.size();
        appoint.findViewById(R.id.conf_appointment).performClick();
        Steps.waitFor("booked", () -> CtiPart.running.conferences.size() == before + 1, 10000);
        CtiPart.Conf c = newest();
        assertEquals(CtiPart.C_APPOINT, c.state);
        assertEquals(title, c.subject);
        assertTrue(c.start > System.currentTimeMillis());
        Steps.waitFor("success tip", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && Steps.withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                        main.getString(R.string.appoint_conf_success)) != null, 10000);
    }
    @Test
    public void deletingAMemberOnTheConfirmScreenDropsThatOneOnly() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        ConfOperationActivity confirm = pickAndConfirm(main, "13800000002", "13800000003");
        final android.widget.GridView grid = (android.widget.GridView) confirm.findViewById(R.id.conf_confirm_gridview);
        final int before = grid.getAdapter().getCount();
        // the user taps the first picked member and "delete member" in the sheet
        grid.performItemClick(null, 1, 0);
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View list = sheet.findViewById(android.R.id.content);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        Steps.tapText(list, main.getString(R.string.delete_member));
        Steps.waitFor("removed", () -> grid.getAdapter().getCount() < before, 5000);
        assertEquals(before - 1, grid.getAdapter().getCount());
        assertEquals("13800000003", ((com.renlelia.qixin.service.ConfMemberInfo) grid.getAdapter().getItem(1)).getPhone().getPhoneNum());
    }
}
