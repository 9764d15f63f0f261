/*
 * Drives a logged-in account through a personal chat's settings screen against the server held by
 * AppSession.current(), with a PlainXmppClient playing the peer. The first test puts a day-old
 * message into the server's archive and has the peer send a live one. It then pins the chat, runs
 * the history fetch, checks that both messages reach the chat, and deletes the conversation. The
 * second test clears the local history of a pinned chat and checks how the sessions list orders
 * rows afterwards.
 */
package com.renlelia.qixin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.renlelia.qixin.providers.BaseMessageHelper;
import com.renlelia.qixin.providers.SessionStore;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.qixin.ui.chat.PersonalChatSettingActivity;
import com.renlelia.xyjt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

import standin.server.Xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Chat settings of a personal chat: pin it, fetch the history the server keeps, delete the conversation. */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsJobTest {

    /**
     * Peer client created inside a test; it stays null when a test never opens one, and close()
     * checks for that.
     */
    PlainXmppClient lisi;

    /**
     * JUnit runs this after each test, failed ones included, so the peer's connection never
     * outlives the test that opened it.
     */
    @After
    public void close() {
        if (lisi != null) {
            lisi.close();
        }
    }

    @Test
    public void pinAndFetchHistoryFromTheServer() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        // a message of yesterday the server kept (sent to another of zhangsan's devices)
        Xml.El old = new Xml.El("message").attr("type", "chat").attr("id", "old1")
                .attr("from", "lisi@xyjt.local/plain").attr("to", "zhangsan@xyjt.local");
        // The delay element carries an XEP-0082 timestamp 24 hours back, which is 24 * 3600 * 1000
        // ms, so the message reads as an older one.
        old.child("body").text("昨天的消息");
        old.child("delay").attr("xmlns", "urn:xmpp:delay").attr("stamp", org.jivesoftware.smack.util.StringUtils
                .formatXEP0082Date(new java.util.Date(System.currentTimeMillis() - 24 * 3600 * 1000L)));
        // The message is written straight into the server's archive rather than sent, so the app
        // can only get it through the history fetch below.
        AppSession.current().server.store.archive("lisi@xyjt.local", "zhangsan@xyjt.local", old);

        lisi = new PlainXmppClient(AppSession.current().server, "lisi", "ls123456");
        final ChatActivity chat = ChatJobTest.openChat(main, lisi.jid);
        // This live message comes after the archived one and must stay the session's last message
        // once the older one is fetched.
        lisi.send("<message type='chat' to='zhangsan@xyjt.local' id='n1'><body>今天好</body></message>");
        // Waits up to 10 s for the live message to show, so the chat has at least one row before
        // the settings open.
        Steps.until(AppSession.current(), chat, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return ((RecyclerView) chat.findViewById(R.id.chat_messages_list)).getAdapter().getItemCount() >= 1;
            }
        });
        ChatJobTest.tap(chat.findViewById(R.id.tab_setting));
        final PersonalChatSettingActivity settings = AppSession.await(PersonalChatSettingActivity.class, 5000);

        ((android.widget.CompoundButton) settings.findViewById(R.id.set_top_switch_btn)).setChecked(true);
        // The pin is checked through the session store: the test takes a priority sum above zero
        // as the pin having been saved.
        Steps.until(AppSession.current(), settings, 5000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return SessionStore.getInstance(settings).getPrioritySum() > 0;
            }
        });

        // The fetch gets a 45 s wait; any toast ends the wait, and the next assertion checks that
        // it carries the success text.
        settings.findViewById(R.id.fetch_message_layout).performClick();
        final String done = settings.getString(R.string.sync_succ);
        Steps.until(AppSession.current(), settings, 45000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals(done, String.valueOf(((android.widget.TextView) ShadowToast.getLatestToast().getView()).getText()));
        // Fetching older history must not replace the session's last message with the archived
        // one.
        assertEquals("the newest message stays the session's last", "今天好",
                SessionStore.getInstance(settings).getLastMessage(lisi.jid));
        ChatJobTest.tap(settings.findViewById(R.id.tab_back));
        final ChatActivity back = chat;
        // Once back in the chat, the list must hold at least two rows: the live message and the
        // fetched one.
        Steps.until(AppSession.current(), back, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                RecyclerView rv = (RecyclerView) back.findViewById(R.id.chat_messages_list);
                return rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 2;
            }
        });
        // The archived message's body must now be among the chat list's laid-out rows.
        assertTrue(RoomJobTest.findText(RoomJobTest.laidOut(back.findViewById(R.id.chat_messages_list)), "昨天的消息") != null);

        // clear: delete the conversation from the settings' bottom sheet; the chat closes
        ChatJobTest.tap(chat.findViewById(R.id.tab_setting));
        final PersonalChatSettingActivity again = AppSession.await(PersonalChatSettingActivity.class, 5000);
        again.findViewById(R.id.btn_del_session).performClick();
        // Idling the main looper lets the bottom sheet show before its confirm entry is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The view to tap is found by the confirm label read from the dialog itself, so the test
        // does not depend on that label's wording.
        RoomJobTest.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                String.valueOf(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.comfirm_text)).getText()));
        Steps.until(AppSession.current(), again, 5000, new Steps.Cond() {
            public boolean holds(Activity top) {
                // Deleting must both finish the chat activity and remove the peer's session from
                // the store.
                return chat.isFinishing() && SessionStore.getInstance(chat).getSession(lisi.jid) == null;
            }
        });
    }

    @Test
    public void clearedHistoryLeavesTheChatEmptyAndAPinHoldsAfterLeaving() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        final ProgramStart ps = AppSession.current();
        lisi = new PlainXmppClient(ps.server, "lisi", "ls123456");
        // The message arrives before any chat is open, so the conversation first shows up as a row
        // on the sessions list.
        lisi.send("<message type='chat' to='zhangsan@xyjt.local' id='c1'><body>旧消息</body></message>");
        RecyclerView sessions = (RecyclerView) main.findViewById(R.id.message_session_list);
        // untilRow waits up to 10 s for the row showing the message and returns it so it can be
        // clicked.
        MainSteps.untilRow(ps, sessions, "旧消息", 10000).performClick();
        final ChatActivity chat = AppSession.await(ChatActivity.class, 10000);
        ChatJobTest.tap(chat.findViewById(R.id.tab_setting));
        PersonalChatSettingActivity settings = AppSession.await(PersonalChatSettingActivity.class, 5000);
        ((android.widget.CompoundButton) settings.findViewById(R.id.set_top_switch_btn)).setChecked(true);
        // The history is cleared after the pin is set and is confirmed through the dialog's yes
        // button, so the pin has to survive the clear.
        settings.findViewById(R.id.btn_del_message).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        ChatJobTest.tap(settings.findViewById(R.id.tab_back));
        // The chat list must end up empty after going back to it.
        Steps.until(ps, chat, 5000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return ((RecyclerView) chat.findViewById(R.id.chat_messages_list)).getAdapter().getItemCount() == 0;
            }
        });
        // The message store must also hold nothing for the peer when asked for up to 20 messages
        // from offset 0.
        assertEquals(0, BaseMessageHelper.getInstance(chat).getMessages(lisi.jid, 20, 0).size());
        // back on the sessions list (the system pauses the chat; the host does not), no row shows the deleted message,
        // and a newer chat from wangwu stays below the pinned one when lisi writes again
        ChatJobTest.tap(chat.findViewById(R.id.tab_back));
        // Pausing by hand makes the chat's pause handling run before the next messages arrive.
        new android.app.Instrumentation().callActivityOnPause(chat);
        // A second peer writes so that a newer, unpinned session exists; its client is closed at
        // once because only its row is needed.
        PlainXmppClient wangwu = new PlainXmppClient(ps.server, "wangwu", "ww123456");
        wangwu.send("<message type='chat' to='zhangsan@xyjt.local' id='c2'><body>新消息</body></message>");
        MainSteps.untilRow(ps, sessions, "新消息", 10000);
        wangwu.close();
        assertTrue("the cleared chat's row shows the deleted message", MainSteps.row(sessions, "旧消息") == null);
        // When the first peer writes again, its pinned session must sit in row 0, above the newer
        // unpinned one.
        lisi.send("<message type='chat' to='zhangsan@xyjt.local' id='c3'><body>再一条</body></message>");
        MainSteps.untilRow(ps, sessions, "再一条", 10000);
        assertTrue(MainSteps.hasText(Ui.rowAt(sessions, 0), "再一条"));
    }
}
