/*
 * Checks that each chat-related screen opens from the screen and control that lead to it, and that
 * it shows its key views. The helpers chain the navigation. openSelfChat goes through the drawer,
 * and openRoomList goes through the contacts tab. openRoomChat has lisi create a room by raw
 * stanza, logs zhangsan in, posts to the room and taps its session row. tap sends real touch
 * events and idles the main looper so that ripple-delayed clicks fire, and Steps.untilScreen waits
 * for the next activity. findRow and hasText locate list rows by exact text after
 * MainScreensTest.layout has laid the list out.
 */
package com.renlelia.qixin;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.qixin.ui.chat.ChatRoomActivity;
import com.renlelia.qixin.ui.chat.ChatRoomCheckAllActivity;
import com.renlelia.qixin.ui.chat.ChatRoomSettingActivity;
import com.renlelia.qixin.ui.chat.ContactsInfoActivity;
import com.renlelia.qixin.ui.chat.CreateGroupChatActivity;
import com.renlelia.qixin.ui.chat.PersonalChatSettingActivity;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat screens (part 06) open from the screen that starts them: the chat from the drawer's
 * "my devices", its settings from the chat bar, the contact card from a message avatar, the room
 * list from the contacts tab, a room chat, its settings and members, and the @-mention picker.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    /**
     * Full jid of the logged-in user, invited into every room createRoom makes.
     */
    static final String ME = "zhangsan@xyjt.local";

    @Test
    public void drawerMyDevicesOpensChatWithSelf() throws Exception {
        Activity chat = openSelfChat();
        // chat_type 1 marks a personal chat, while openRoomChat expects 2 for a room.
        assertEquals(1, chat.getIntent().getIntExtra("chat_type", 0));
        // The self chat is titled with the user's own name, 张三.
        assertEquals("张三", ((TextView) chat.getWindow().getDecorView().findViewById(R.id.chat_name)).getText().toString());
        assertNotNull(chat.findViewById(R.id.chat_message_input));
        assertNotNull(chat.findViewById(R.id.chat_sendmessage_btn));
        assertNotNull(chat.findViewById(R.id.chat_messages_list));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.bottom_menu_layout).getVisibility());
    }

    @Test
    public void chatBarSettingOpensPersonalChatSetting() throws Exception {
        Activity chat = openSelfChat();
        Activity setting = tapSetting(chat, PersonalChatSettingActivity.class);
        assertNotNull(setting.findViewById(R.id.btn_del_message));
        assertNotNull(setting.findViewById(R.id.set_top_switch_btn));
        assertFalse(setting.isFinishing());
    }

    @Test
    public void ownMessageAvatarOpensContactsInfo() throws Exception {
        Activity chat = openSelfChat();
        ((EditText) chat.findViewById(R.id.chat_message_input)).setText("你好");
        // Sending a message gives the list a row with an avatar. The poll lays out the list each
        // round because rows only exist as children after layout.
        chat.findViewById(R.id.chat_sendmessage_btn).performClick();
        // A one-element array carries the found avatar out of the anonymous Cond, which can only
        // use final captured variables.
        final View[] avatar = new View[1];
        Steps.until(AppSession.current(), chat, 10000, new Steps.Cond() {
            public boolean holds(Activity a) {
                View list = a.findViewById(R.id.chat_messages_list);
                MainScreensTest.layout(list);
                avatar[0] = list.findViewById(R.id.avatar_view);
                return avatar[0] != null;
            }
        });
        avatar[0].performClick();
        // Waits up to 5000 ms for the contact card to become the screen opened from the chat.
        Activity info = Steps.untilScreen(AppSession.current(), chat, ContactsInfoActivity.class, 5000);
        assertNotNull(info.findViewById(R.id.contact_name));
        assertNotNull(info.findViewById(R.id.btn_send_message));
    }

    @Test
    public void contactsRoomRowOpensRoomList() throws Exception {
        Activity rooms = openRoomList(AppSession.loginAs("zhangsan", "zs123456"));
        assertNotNull(rooms.findViewById(R.id.room_list_view));
        assertFalse(rooms.isFinishing());
    }

    @Test
    public void roomChatSettingOpensRoomSettingAndMembers() throws Exception {
        PlainXmppClient lisi = new PlainXmppClient(StandInServer.get(), "lisi", "ls123456");
        Activity chat = openRoomChat(lisi, "周会");
        Activity setting = tapSetting(chat, ChatRoomSettingActivity.class);
        View more = setting.findViewById(R.id.more_member);
        assertNotNull(more);
        more.performClick();
        // The more-members view leads to the full member list screen.
        Activity members = Steps.untilScreen(AppSession.current(), setting, ChatRoomCheckAllActivity.class, 5000);
        assertNotNull(members.findViewById(R.id.room_more_members_list_view));
        assertFalse(members.isFinishing());
        lisi.close();
    }

    @Test
    public void roomMembersScreenClosesWhenTheServiceCannotBeBound() {
        // The core service is declared unbindable before the members screen is built. The test
        // passes if create and destroy run without an exception.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(ProgramStart.CORE_SERVICE);
        Robolectric.buildActivity(ChatRoomCheckAllActivity.class).create().destroy();
    }

    @Test
    public void longPressOnMemberAvatarMentionsThroughThePicker() throws Exception {
        PlainXmppClient lisi = new PlainXmppClient(StandInServer.get(), "lisi", "ls123456");
        Activity chat = openRoomChat(lisi, "项目组");
        final View[] avatar = new View[1];
        Steps.until(AppSession.current(), chat, 10000, new Steps.Cond() {
            public boolean holds(Activity a) {
                View list = a.findViewById(R.id.chat_messages_list);
                MainScreensTest.layout(list);
                avatar[0] = list.findViewById(R.id.avatar_view);
                return avatar[0] != null;
            }
        });
        // This is the index just after the chat in the screens list, so the slice below holds only
        // the activities opened by the long press.
        int from = AppSession.current().screens.indexOf(chat) + 1;
        avatar[0].performLongClick();
        // follow is given 1000 ms from the chat screen before the opened screens are checked.
        AppSession.current().follow(chat, 1000);
        // the picker opens, mentions the pressed member at once and hands "@name " back to the room chat
        List<Activity> opened = AppSession.current().screens.subList(from, AppSession.current().screens.size());
        // Exactly one new screen must open: the picker. It is already finishing, and the room
        // input then holds "@李四 " with a trailing space.
        assertEquals(1, opened.size());
        assertTrue(opened.get(0) instanceof CreateGroupChatActivity);
        assertTrue(opened.get(0).isFinishing());
        assertEquals("@李四 ", ((EditText) chat.findViewById(R.id.chat_message_input)).getText().toString());
        lisi.close();
    }

    /** Logs in and opens the chat with oneself from the drawer's "my devices" row. */
    static Activity openSelfChat() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        return MainScreensTest.tapDrawerRow(main, MainScreensTest.openDrawer(main), R.id.my_devices, ChatActivity.class);
    }

    /** Contacts tab → the room row → the room list. */
    static Activity openRoomList(MainActivity main) throws Exception {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        ((View) tabs.getTabAt(2).getCustomView().getParent()).performClick();
        AppSession.current().follow(main, 300);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        // The room row is found by its string resource and tapped.
        tapRow(list, main.getString(R.string.top_contact_chatroom));
        return Steps.untilScreen(AppSession.current(), main, ChatRoomActivity.class, 5000);
    }

    /**
     * lisi creates a room with zhangsan; zhangsan logs in; lisi writes in the room; the room's
     * conversation shows on the sessions tab and a tap on it opens the room chat.
     */
    static Activity openRoomChat(PlainXmppClient lisi, final String subject) throws Exception {
        View row = roomSessionRow(lisi, subject);
        // The row's context is the logged-in main activity, so the main screen is taken from it
        // rather than from a second login.
        MainActivity main = (MainActivity) row.getContext();
        row.performClick();
        Activity chat = Steps.untilScreen(AppSession.current(), main, ChatActivity.class, 5000);
        // chat_type 2 marks a room chat, as against 1 for a personal chat.
        assertEquals(2, chat.getIntent().getIntExtra("chat_type", 0));
        return chat;
    }

    /** The room's row on the sessions tab, once lisi has written in it (after zhangsan's login). */
    static View roomSessionRow(PlainXmppClient lisi, final String subject) throws Exception {
        // The room is created before zhangsan logs in, and lisi writes only afterwards. So the
        // session row comes from a message received while logged in.
        String room = createRoom(lisi, subject);
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        // The message id comes from the subject's hash, so 周会 and 项目组 each get their own id.
        lisi.send("<message type='chat' to='" + room + "' id='m-" + subject.hashCode() + "'><body>大家好</body></message>");
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.message_session_list);
        // Lays out the list on every round, because rows are only children after layout. Gives up
        // after 15000 ms.
        Steps.until(AppSession.current(), main, 15000, new Steps.Cond() {
            public boolean holds(Activity a) {
                MainScreensTest.layout(list);
                return findRow(list, subject) != null;
            }
        });
        // Looked up again after the wait, because the row found inside the Cond is not kept.
        return findRow(list, subject);
    }

    static String createRoom(PlainXmppClient owner, String subject) throws Exception {
        // createChatRoom on the conference component invites zhangsan. The iq id also uses the
        // subject's hash, so await can match this room's reply.
        owner.send("<iq type='set' id='room-" + subject.hashCode() + "' to='jeconference.xyjt.local'>"
                + "<jeExtension xmlns='http://ejiahe.com/eim/chatRoom'><createChatRoom><subject>" + subject
                + "</subject><description></description><inviteUsers><user jid='" + ME + "'/></inviteUsers>"
                + "<applyAdmin>true</applyAdmin></createChatRoom></jeExtension></iq>");
        String reply = owner.await("iq", "room-" + subject.hashCode(), 5000).toString();
        // The reply is searched as text for the first jid attribute, in single or double quotes,
        // whose value is on the jeconference domain. That value is the room's jid.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("jid=[\"']([^\"']+@jeconference[^\"']*)").matcher(reply);
        if (!m.find()) {
            throw new AssertionError("room not created: " + reply);
        }
        return m.group(1);
    }

    /** Taps the chat bar's setting tab (a ripple view: it acts when its ripple ends); returns the screen it opens. */
    static Activity tapSetting(Activity chat, Class<? extends Activity> cls) throws Exception {
        // The setting tab is a ripple view, so a plain performClick is not used. tap dispatches
        // touch events and waits for the ripple.
        tap(chat.getWindow().getDecorView().findViewById(R.id.tab_setting));
        return Steps.untilScreen(AppSession.current(), chat, cls, 5000);
    }

    /** A finger tap (down, up) on the view's centre, then the time for its ripple to end. */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Centre of the view. A view not yet laid out has zero size and is touched at (0, 0).
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // 600 ms of main-looper time, compared with one second in ChatJobTest.tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static void tapRow(RecyclerView list, String text) {
        // Lays out first, because findRow only sees rows that exist as children.
        MainScreensTest.layout(list);
        View row = findRow(list, text);
        if (row == null) {
            throw new AssertionError("no row " + text);
        }
        row.performClick();
    }

    /**
     * Only direct children, the rows currently laid out, are searched. The first one containing a
     * TextView with exactly this text wins.
     */
    static View findRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Joins every TextView's text in tree order, each as " [text]", for example " [张三] [你好]". A
     * TextView's children are not visited, and a view with no TextView gives an empty string.
     */
    static String dump(View v) {
        if (v instanceof TextView) {
            return " [" + ((TextView) v).getText() + "]";
        }
        String r = "";
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                r += dump(((ViewGroup) v).getChildAt(i));
            }
        }
        return r;
    }

    /**
     * Exact full-text match anywhere in the subtree, checked depth-first. Partial text does not
     * count.
     */
    static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
