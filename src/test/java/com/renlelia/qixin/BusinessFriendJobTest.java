/*
 * Drives the friend-application flow through the app's screens under Robolectric and checks each
 * step against the server store's friendApplies list, not just the UI. Tests log in through
 * AppSession and reach the invite screen from the main friend button. The shared applyByPhone and
 * addByPhone helpers search by phone and tap the add button on the named row. The tests then poll
 * with Steps.until until a matching application appears. The other side of each request is played
 * by PlainXmppClient sessions that send raw friend-extension iq stanzas, and then the contacts tab
 * or validation screen is polled for the named row. The apply lookup is the common check: it
 * matches sender, receiver and status in the store.
 */
package com.renlelia.qixin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.renlelia.qixin.ui.InviteFriendActivityQyy;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.ValidateMessageActivity;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.qixin.ui.fragment.MultipleContactFragment;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Find a user by phone, ask him to be a business friend; once he accepts he shows among the friends. */
@RunWith(RobolectricTestRunner.class)
public class BusinessFriendJobTest {

    @Test
    public void searchByPhoneApplyAndAcceptedFriendIsListed() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        final ProgramStart ps = AppSession.current();
        // The number is typed with spaces, and the search is expected to turn it into a row
        // labelled 王五. addByPhone waits for that row before tapping its add button.
        InviteFriendActivityQyy invite = applyByPhone(main, "138 0000 0003", "王五");
        // The add tap's request is asynchronous, so the test polls the store for up to 10000 ms
        // until a pending (applying) record from zhangsan to wangwu exists.
        Steps.until(ps, invite, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return apply(ps.server.store, "zhangsan", "wangwu", "applying") != null;
            }
        });
        // The record's time is kept as a baseline, so the test can later show that adding the
        // second person left wangwu's record as it was.
        long appliedToWangwu = apply(ps.server.store, "zhangsan", "wangwu", "applying").time;
        // The confirmation dialog must name 王五. Its negative button is the continue-adding choice,
        // which keeps the invite screen open for the next search.
        TeamJobTest.untilDialog(ps, invite, "已添加 王五 为好友").getActionButton(DialogAction.NEGATIVE).performClick();

        // 继续添加好友: the next one asked gets one application of his own, and the dialog names him
        addByPhone(invite, "138 0000 0002", "李四");
        // Same pending-record poll as for wangwu, now for lisi, run on the still-open invite
        // screen.
        Steps.until(ps, invite, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return apply(ps.server.store, "zhangsan", "lisi", "applying") != null;
            }
        });
        TeamJobTest.untilDialog(ps, invite, "已添加 李四 为好友");
        // An unchanged time shows that the search and add for lisi did not re-send or rewrite
        // wangwu's application.
        assertEquals("wangwu is asked once", appliedToWangwu, apply(ps.server.store, "zhangsan", "wangwu", "applying").time);

        // wangwu accepts on his own device
        PlainXmppClient wangwu = new PlainXmppClient(ps.server, "wangwu", "ww123456");
        // Raw stanza to the friend component with acceptApply naming zhangsan. The id acc1 lets
        // await pick out the server's reply.
        wangwu.send("<iq type='set' id='acc1' to='jefriend.xyjt.local'><jeExtension xmlns='je:eim:friend'>"
                + "<acceptApply><user jid='zhangsan@xyjt.local'/></acceptApply></jeExtension></iq>");
        // Waits up to 5000 ms for the iq answer carrying id acc1. A null here means the server
        // never answered the accept.
        assertNotNull(wangwu.await("iq", "acc1", 5000));
        wangwu.close();

        // The contacts list is in the MultipleContactFragment tab of the main screen that is
        // already open, so the accepted friend must appear without a new login.
        RecyclerView list = (RecyclerView) MainSteps.tab(main, MultipleContactFragment.class).getView()
                .findViewById(R.id.recyclerView);
        MainSteps.untilRow(ps, list, "王五", 15000);
    }

    @Test
    public void unknownNumberFindsNobodyAndNothingIsAsked() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        ProgramStart ps = AppSession.current();
        // The count is taken before the search, so the final check catches any record the search
        // adds, whatever earlier tests left in the store.
        int applies = ps.server.store.friendApplies.size();
        main.findViewById(R.id.fab_main_friend).performClick();
        final InviteFriendActivityQyy invite = AppSession.await(InviteFriendActivityQyy.class, 10000);
        ((EditText) invite.findViewById(R.id.add_number_text)).setText("13912345678");
        invite.findViewById(R.id.add_btn).performClick();
        // The no_search view turning visible is the signal that the search has finished with no
        // match.
        Steps.until(ps, invite, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return invite.findViewById(R.id.no_search).getVisibility() == View.VISIBLE;
            }
        });
        ListView results = (ListView) invite.findViewById(R.id.localcontatct_list);
        // A list with no adapter counts as zero rows, so the check holds whether or not the empty
        // search ever set one.
        org.junit.Assert.assertEquals(0, results.getAdapter() == null ? 0 : results.getAdapter().getCount());
        org.junit.Assert.assertEquals(applies, ps.server.store.friendApplies.size());
    }

    @Test
    public void applicationReachesTheAskedWhoRefusesOneAndAcceptsTheOther() throws Exception {
        // wangwu asks lisi on his phone, zhangsan asks him from another device
        MainActivity main = AppSession.loginAs("wangwu", "ww123456");
        final ProgramStart first = AppSession.current();
        // wangwu's application goes through the app. The poll makes sure it is in the store before
        // zhangsan's arrives, so both are pending when lisi logs in.
        Steps.until(first, applyByPhone(main, "138 0000 0002", "李四"), 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return apply(first.server.store, "wangwu", "lisi", "applying") != null;
            }
        });
        PlainXmppClient zhangsan = new PlainXmppClient(first.server, "zhangsan", "zs123456");
        // zhangsan applies by raw stanza from a second connection, so lisi has applications from
        // two different senders waiting.
        zhangsan.send("<iq type='set' id='ap1' to='jefriend.xyjt.local'><jeExtension xmlns='je:eim:friend'>"
                + "<apply><user jid='lisi@xyjt.local'/></apply></jeExtension></iq>");
        assertNotNull(zhangsan.await("iq", "ap1", 5000));
        zhangsan.close();

        // lisi logs in: both wait in 验证消息; he refuses zhangsan and accepts wangwu
        main = AppSession.loginAgainAs("lisi", "ls123456");
        ProgramStart ps = AppSession.current();
        RecyclerView sessions = (RecyclerView) main.findViewById(R.id.message_session_list);
        // The validation-message session row is found by the app's own string resource, then
        // tapped to open the validation screen.
        MainSteps.untilRow(ps, sessions, main.getString(R.string.session_validate_message), 15000).performClick();
        ValidateMessageActivity validate = AppSession.await(ValidateMessageActivity.class, 10000);
        // Both applicants' rows are looked up before any button is tapped.
        TeamJobTest.validateRow(ps, validate, "王五");
        TeamJobTest.validateRow(ps, validate, "张三").findViewById(R.id.validate_refuse).performClick();
        // After the refusal, a row with the refused-apply text must appear and still name 张三. The
        // store must also hold the application with status refuse.
        View refused = TeamJobTest.validateRow(ps, validate, main.getString(R.string.refuse_apply));
        assertTrue(MainSteps.hasText(refused, "张三"));
        assertNotNull(apply(ps.server.store, "zhangsan", "lisi", "refuse"));
        // Accepting 王五 opens a chat screen, and the test waits for it before checking the contacts
        // tab.
        TeamJobTest.validateRow(ps, validate, "王五").findViewById(R.id.validate_accept).performClick();
        AppSession.await(ChatActivity.class, 10000);
        RecyclerView contacts = (RecyclerView) MainSteps.tab(main, MultipleContactFragment.class).getView()
                .findViewById(R.id.recyclerView);
        MainSteps.untilRow(ps, contacts, "王五", 15000);
        assertNotNull(apply(ps.server.store, "wangwu", "lisi", "accept"));
    }

    @Test
    public void colleaguesCardMoreMenuAsksHimToBeAFriend() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        final ProgramStart ps = AppSession.current();
        // A pending application from zhangsan to lisi may already exist from another test, so its
        // time is kept as a baseline, or 0 when there is none.
        Store.FriendApply earlier = apply(ps.server.store, "zhangsan", "lisi", "applying");
        final long before = earlier == null ? 0 : earlier.time;
        // Opens 李四's card under 研发部 and taps the business-friend row of its more menu, using the
        // row finder shared with ChangePasswordJobTest.
        Activity card = MainSteps.colleagueCard(main, "研发部", "李四");
        ChangePasswordJobTest.moreMenuRow(card, card.getString(R.string.sub_business_friend)).performClick();
        Steps.until(ps, card, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                Store.FriendApply a = apply(ps.server.store, "zhangsan", "lisi", "applying");
                // Only a record newer than the baseline counts. With a baseline of 0, any pending
                // record passes.
                return a != null && a.time > before;
            }
        });
    }

    /** The friend button → search by phone → 添加 on the row showing name. */
    static InviteFriendActivityQyy applyByPhone(MainActivity main, String phone, final String name) throws Exception {
        main.findViewById(R.id.fab_main_friend).performClick();
        InviteFriendActivityQyy invite = AppSession.await(InviteFriendActivityQyy.class, 10000);
        addByPhone(invite, phone, name);
        return invite;
    }

    /** On the friend screen: search by phone → 添加 on the row showing name. */
    static void addByPhone(InviteFriendActivityQyy invite, String phone, final String name) throws Exception {
        ((EditText) invite.findViewById(R.id.add_number_text)).setText(phone);
        invite.findViewById(R.id.add_btn).performClick();
        final ListView results = (ListView) invite.findViewById(R.id.localcontatct_list);
        // The result list fills asynchronously, so the test polls until a row showing the name is
        // present before acting.
        Steps.until(AppSession.current(), invite, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return MainSteps.listRow(results, name) >= 0;
            }
        });
        // The row is built from the adapter's getView rather than taken from the list's children,
        // so no layout pass is needed. The click relies on getView wiring the add button's
        // listener.
        results.getAdapter().getView(MainSteps.listRow(results, name), null, results)
                .findViewById(R.id.localcontact_add_btn).performClick();
    }

    static Store.FriendApply apply(Store store, String from, String to, String status) {
        for (Store.FriendApply a : store.friendApplies) {
            if (a.from.equals(from + "@xyjt.local") && a.to.equals(to + "@xyjt.local") && a.status.equals(status)) {
                return a;
            }
        }
        return null;
    }
}
