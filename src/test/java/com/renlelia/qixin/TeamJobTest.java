/*
 * Robolectric tests that drive the team screens against the test server reachable from
 * ProgramStart, then check the result both on screen and in the server's seed lists of created
 * teams and pending invites. Each test logs in through AppSession and moves from screen to screen
 * by awaiting each activity. Between steps it polls Steps.until with timeouts, because server
 * replies arrive asynchronously. The static helpers find a team record by name, wait for a
 * MaterialDialog by its text, open the password check the way OrgContactActivity would, and locate
 * rows in the card and the validate messages list.
 */
package com.renlelia.qixin;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.renlelia.qixin.providers.DepartmentDao;
import com.renlelia.qixin.ui.CreateTenementActivity;
import com.renlelia.qixin.ui.DepartmentInfoActivity;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.OrgContactActivity;
import com.renlelia.qixin.ui.ValidateMessageActivity;
import com.renlelia.qixin.ui.account.AccountVerifyPasswordActivity;
import com.renlelia.qixin.ui.fragment.MultipleContactFragment;
import com.renlelia.qixin.ui.fragment.PhoneFragment;
import com.renlelia.qixin.ui.fragment.SessionFragment;
import com.renlelia.qixin.ui.pickmember.PickMemberActivity;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.server.TeamPart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Teams: create one (its department lists the creator; his card lists it with its department), be invited into another and accept (it lists its creator), leave it, delete one's own. */
@RunWith(RobolectricTestRunner.class)
public class TeamJobTest {

    /**
     * The seed map is untyped, so the cast assumes "createdTeams" holds a list of JSON objects; a
     * missing key returns null and makes team() throw.
     */
    @SuppressWarnings("unchecked")
    static List<JSONObject> createdTeams(ProgramStart ps) {
        return (List<JSONObject>) ps.server.store.seed.get("createdTeams");
    }

    /**
     * Returns the first seeded team whose "name" equals the argument, scanning in list order.
     */
    static JSONObject team(ProgramStart ps, String name) {
        for (JSONObject t : createdTeams(ps)) {
            if (t.getString("name").equals(name)) {
                return t;
            }
        }
        // Null when no team has that name; the destroy test relies on this to show the team is
        // gone.
        return null;
    }

    /**
     * Polls for up to 15 s until the newest dialog is a showing MaterialDialog whose content text
     * matches, then returns that same dialog.
     */
    static MaterialDialog untilDialog(ProgramStart ps, Activity top, final String content) throws Exception {
        Steps.until(ps, top, 15000, new Steps.Cond() {
            public boolean holds(Activity a) {
                android.app.Dialog d = ShadowDialog.getLatestDialog();
                // contentEquals compares against the CharSequence from the TextView, so styled
                // text still matches on characters alone.
                return d instanceof MaterialDialog && d.isShowing()
                        && content.contentEquals(((MaterialDialog) d).getContentView().getText());
            }
        });
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The password check before exit (type 6) / destroy (type 5), opened with OrgContactActivity's extras. */
    static AccountVerifyPasswordActivity verify(Activity from, String tid, int type) throws Exception {
        // OrgContactActivity's title-bar menu (add member / destroy / exit) is built only when
        // version_type is "gzb"; this build is "xyjt", so the screen is opened as that menu does.
        Intent intent = new Intent(from, AccountVerifyPasswordActivity.class);
        intent.putExtra("tenementId", tid);
        intent.putExtra("type", type);
        // Request code 1 goes with destroy (type 5) and 2 with any other type, e.g. exit (type 6).
        from.startActivityForResult(intent, type == 5 ? 1 : 2);
        return AppSession.await(AccountVerifyPasswordActivity.class, 10000);
    }

    /** The card's department text (R.id.departmentText) showing text, or null. */
    static View departmentRow(View v, String text) {
        // Depth-first search: the view itself matches when it has the departmentText id and
        // exactly the wanted text.
        if (v.getId() == R.id.departmentText && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v;
        }
        // The instanceof test sits in the loop condition, so a leaf view ends the loop at once;
        // children are searched in order and the first hit is returned.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View r = departmentRow(((android.view.ViewGroup) v).getChildAt(i), text);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /**
     * Creates a team, checks that the server holds it with the creator as superAdmin, finds it in
     * the organisation tree and on the creator's card, then destroys it after a wrong and then a
     * right password.
     */
    @Test
    public void createTeamThenDestroyItAfterThePasswordCheck() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        ProgramStart ps = AppSession.current();
        // The "+" menu's team entry exists only when version_type is "gzb" (this build: "xyjt"), so
        // the screen is opened the way MainActivity.startCreateTenement opens it.
        main.startActivity(new Intent(main, CreateTenementActivity.class));
        CreateTenementActivity create = AppSession.await(CreateTenementActivity.class, 10000);
        ((EditText) create.findViewById(R.id.team_name_edit)).setText("测试团队");
        create.findViewById(R.id.btn_create).performClick();
        MaterialDialog done = untilDialog(ps, create,
                create.getString(R.string.create_team_succ_notify, "测试团队"));
        JSONObject t = team(ps, "测试团队");
        assertNotNull("the server keeps the team", t);
        assertEquals("zhangsan", t.getString("superAdmin"));
        // The negative action closes the success dialog and finishes the create screen; the
        // positive one would open member picking instead, as the refusal test shows.
        done.getActionButton(DialogAction.NEGATIVE).performClick();   // 返回
        assertTrue(create.isFinishing());

        // opened from the organisation screen, the team's department lists its creator
        RecyclerView contacts = (RecyclerView) MainSteps.tab(main, MultipleContactFragment.class).getView()
                .findViewById(R.id.recyclerView);
        // Waits up to 15 s for the team's row to appear in the contacts list, then taps it.
        MainSteps.untilRow(ps, contacts, "测试团队", 15000).performClick();
        final OrgContactActivity org = AppSession.await(OrgContactActivity.class, 10000);
        MainSteps.tapListRow(ps, (ListView) org.findViewById(R.id.official_tree_list), "测试团队", 15000);
        final ListView members = (ListView) org.findViewById(R.id.official_contact_list);
        Steps.until(ps, org, 15000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return MainSteps.listRow(members, "张三") >= 0;
            }
        });
        org.finish();

        // the server serves the new team's organisation: the creator's card lists it, and its
        // department screen names the team's own department
        final Activity card = ChangePasswordJobTest.openOwnCard(main);
        // A one-element array lets the anonymous condition hand back the row it found, since it
        // can only read final locals.
        final View[] row = new View[1];
        Steps.until(ps, card, 15000, new Steps.Cond() {
            public boolean holds(Activity top) {
                // Assigning inside the condition keeps the matching row, so it can be clicked once
                // the wait ends.
                return (row[0] = departmentRow(card.getWindow().getDecorView(), "测试团队")) != null;
            }
        });
        row[0].performClick();
        final DepartmentInfoActivity dep = AppSession.await(DepartmentInfoActivity.class, 10000);
        Steps.until(ps, dep, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return MainSteps.hasText(dep.getWindow().getDecorView(), "测试团队");
            }
        });
        dep.finish();
        card.finish();

        // Type 5 opens the check for destroying the team; the submit button's label shows which
        // action it is.
        AccountVerifyPasswordActivity check = verify(main, t.getString("id"), 5);
        assertEquals(check.getString(R.string.str_destroy_team),
                ((android.widget.TextView) check.findViewById(R.id.submit_btn)).getText().toString());
        // a wrong password is refused on the phone: a toast, no confirmation, the team stays
        ((EditText) check.findViewById(R.id.input_auth_code)).setText("wrong");
        check.findViewById(R.id.submit_btn).performClick();
        assertEquals(check.getString(R.string.password_incorrect), AppSession.latestToast());
        // Passes when no dialog exists or the latest one is not showing, so no confirmation
        // followed the wrong password.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        ((EditText) check.findViewById(R.id.input_auth_code)).setText("zs123456");
        check.findViewById(R.id.submit_btn).performClick();
        MaterialDialog confirm = untilDialog(ps, check, check.getString(R.string.str_tips_destroy_team));
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // A final alias of check, so the anonymous condition can read it.
        final AccountVerifyPasswordActivity c = check;
        Steps.until(ps, check, 15000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return c.isFinishing();
            }
        });
        // RESULT_OK is set before the screen finishes, so the caller learns the team was
        // destroyed.
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        // team() returning null shows that the server dropped the team from its created list.
        assertEquals(null, team(ps, "测试团队"));
    }

    /**
     * A second account creates a team over a raw XMPP connection and invites the logged-in user,
     * who accepts from the validate messages and later leaves through the exit password check.
     */
    @Test
    public void invitedUserAcceptsFromValidateMessagesThenLeavesTheTeam() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        final ProgramStart ps = AppSession.current();
        // A separate client for the second account that sends stanzas straight to the test server,
        // bypassing the app.
        PlainXmppClient lisi = new PlainXmppClient(ps.server, "lisi", "ls123456");
        String tid;
        try {
            lisi.send("<iq type='set' id='ct1' to='jeorganization.xyjt.local'><jeExtension xmlns='je:eim:org'>"
                    + "<createTenement><name>李四的团队</name></createTenement></jeExtension></iq>");
            // await matches the reply by stanza name and id and waits up to 5 s; null means no
            // reply came.
            assertNotNull(lisi.await("iq", "ct1", 5000));
            // The id of the team the server just stored is used both in the invite stanza and in
            // the exit check.
            tid = team(ps, "李四的团队").getString("id");
            lisi.send("<iq type='set' id='in1' to='jeorganization.xyjt.local'><jeExtension xmlns='je:eim:org'>"
                    + "<invite><tenement id='" + tid + "'/><user jid='zhangsan@xyjt.local'/></invite></jeExtension></iq>");
            assertNotNull(lisi.await("iq", "in1", 5000));
        } finally {
            // Closing in finally drops the second connection even when an assertion above fails.
            lisi.close();
        }

        // the phone tab has been shown, and the call mode changes since (voice gateway on, not a
        // free user): joining the team refreshes that tab's dialpad button
        final PhoneFragment phone = MainSteps.tab(main, PhoneFragment.class);
        PreferenceStore.setVoiceGatewayEnabled(main, true);
        PreferenceStore.setFreeUser(main, false);
        // Setting voiceGateway on the server's team record makes the team's sync report the
        // gateway as on.
        team(ps, "李四的团队").put("voiceGateway", true);
        // Switching to the sessions tab takes the phone tab off screen, so any dialpad change
        // afterwards comes from the refresh that joining triggers.
        MainSteps.tab(main, SessionFragment.class);

        // the invitation shows in the sessions list as the validate messages row
        RecyclerView sessions = (RecyclerView) main.findViewById(R.id.message_session_list);
        MainSteps.untilRow(ps, sessions, main.getString(R.string.session_validate_message), 15000).performClick();
        ValidateMessageActivity validate = AppSession.await(ValidateMessageActivity.class, 10000);
        final ListView list = (ListView) validate.findViewById(R.id.valdite_message_list);
        final String tip = validate.getString(R.string.add_org_tips, "李四的团队");
        Steps.until(ps, validate, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return MainSteps.listRow(list, tip) >= 0 && MainSteps.listRow(list, "李四") >= 0;
            }
        });
        // The adapter builds a fresh view for the invitation's position, and its accept button is
        // clicked directly.
        View row = list.getAdapter().getView(MainSteps.listRow(list, tip), null, list);
        row.findViewById(R.id.validate_accept).performClick();
        // the main looper, which runs the tab refresh that the accept event posts, waits until the
        // team's sync has its departments: the sync sets the voice gateway flag false, then true
        for (long end = System.currentTimeMillis() + 15000;
                DepartmentDao.getInstance(main).getDepartments(tid).isEmpty(); Thread.sleep(50)) {
            // The assertion inside the loop fails the test once 15 s pass with no departments
            // stored for the team.
            assertTrue("the team's sync did not finish", System.currentTimeMillis() < end);
        }
        // Fetched again after the accept, so it is the team's record at this point.
        final JSONObject t = team(ps, "李四的团队");
        Steps.until(ps, validate, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return TeamPart.isMember(t, "zhangsan");
            }
        });
        // The dialpad turning visible shows that the phone tab took in the new call mode.
        Steps.until(ps, validate, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return phone.getView().findViewById(R.id.dialpad_include_layout).getVisibility() == View.VISIBLE;
            }
        });
        validate.findViewById(R.id.tab_back).performClick();

        // the team shows among the contacts, and its department lists its creator
        RecyclerView contacts = (RecyclerView) MainSteps.tab(main, MultipleContactFragment.class).getView()
                .findViewById(R.id.recyclerView);
        MainSteps.untilRow(ps, contacts, "李四的团队", 30000).performClick();
        OrgContactActivity org = AppSession.await(OrgContactActivity.class, 10000);
        MainSteps.tapListRow(ps, (ListView) org.findViewById(R.id.official_tree_list), "李四的团队", 15000);
        final ListView members = (ListView) org.findViewById(R.id.official_contact_list);
        Steps.until(ps, org, 15000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return MainSteps.listRow(members, "李四") >= 0;
            }
        });

        // leave it: the password check with the extras OrgContactActivity gives for "exit" (type 6)
        AccountVerifyPasswordActivity check = verify(org, tid, 6);
        ((EditText) check.findViewById(R.id.input_auth_code)).setText("zs123456");
        check.findViewById(R.id.submit_btn).performClick();
        untilDialog(ps, check, check.getString(R.string.str_tips_exit_team))
                .getActionButton(DialogAction.POSITIVE).performClick();
        final AccountVerifyPasswordActivity c = check;
        Steps.until(ps, check, 15000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return c.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        // Checks the record fetched after the accept; it must no longer list the user as a member.
        assertFalse(TeamPart.isMember(t, "zhangsan"));
        // Final alias so the condition below can read the contacts list.
        final RecyclerView cl = contacts;
        Steps.until(ps, main, 15000, new Steps.Cond() {
            public boolean holds(Activity top) {
                // row() returns null once the team's row is no longer in the list.
                return MainSteps.row(cl, "李四的团队") == null;
            }
        });
    }

    /**
     * The team's creator invites the user through the member picker; the user refuses, and the
     * refusal is still shown when the validate messages screen is reopened.
     */
    @Test
    public void invitationRefusedFromValidateMessagesStaysRefused() throws Exception {
        // lisi creates a team and adds zhangsan from the success dialog
        MainActivity main = AppSession.loginAs("lisi", "ls123456");
        final ProgramStart first = AppSession.current();
        main.startActivity(new Intent(main, CreateTenementActivity.class));
        CreateTenementActivity create = AppSession.await(CreateTenementActivity.class, 10000);
        ((EditText) create.findViewById(R.id.team_name_edit)).setText("李四的团队");
        create.findViewById(R.id.btn_create).performClick();
        // The positive action of the success dialog opens member picking for the new team.
        untilDialog(first, create, create.getString(R.string.create_team_succ_notify, "李四的团队"))
                .getActionButton(DialogAction.POSITIVE).performClick();
        PickMemberActivity pick = AppSession.await(PickMemberActivity.class, 10000);
        RoomJobTest.pick(pick, "zhangsan", "张三");
        pick.findViewById(R.id.pick_member_ok_btn).performClick();
        Steps.until(first, pick, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                // Exactly one pending invite must reach the server before the account switch.
                return ((List<?>) first.server.store.seed.get("teamInvites")).size() == 1;
            }
        });

        // zhangsan logs in and refuses; the row says so, also when the screen is opened again
        main = AppSession.loginAgainAs("zhangsan", "zs123456");
        ProgramStart ps = AppSession.current();
        RecyclerView sessions = (RecyclerView) main.findViewById(R.id.message_session_list);
        String tip = main.getString(R.string.add_org_tips, "李四的团队");
        MainSteps.untilRow(ps, sessions, main.getString(R.string.session_validate_message), 15000).performClick();
        ValidateMessageActivity validate = AppSession.await(ValidateMessageActivity.class, 10000);
        validateRow(ps, validate, tip).findViewById(R.id.validate_refuse).performClick();
        Steps.until(ps, validate, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                // The refusal empties the server's list of pending invites.
                return ((List<?>) first.server.store.seed.get("teamInvites")).isEmpty();
            }
        });
        validate.findViewById(R.id.tab_back).performClick();
        MainSteps.untilRow(ps, sessions, main.getString(R.string.session_validate_message), 15000).performClick();
        validate = AppSession.await(ValidateMessageActivity.class, 10000);
        // The row is found by the refusal label, and then checked to name the same team.
        View row = validateRow(ps, validate, main.getString(R.string.refuse_apply));
        assertTrue(MainSteps.hasText(row, tip));
        // A refused invitation no longer offers its accept and refuse buttons.
        assertEquals(View.GONE, row.findViewById(R.id.validate_btn_lyt).getVisibility());
    }

    /** Follows the validate messages screen until a row shows text; returns that row. */
    static View validateRow(ProgramStart ps, ValidateMessageActivity validate, final String text) throws Exception {
        // Polls up to 10 s for a row with the text, then has the adapter build that row's view at
        // the index listRow found.
        final ListView list = (ListView) validate.findViewById(R.id.valdite_message_list);
        Steps.until(ps, validate, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return MainSteps.listRow(list, text) >= 0;
            }
        });
        return list.getAdapter().getView(MainSteps.listRow(list, text), null, list);
    }
}
