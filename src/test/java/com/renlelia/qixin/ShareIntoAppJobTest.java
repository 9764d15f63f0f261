package com.renlelia.qixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import com.renlelia.qixin.multiImageSelect.activity.MultiImageSelectorActivity;
import com.renlelia.qixin.ui.ForwardMemberActivity;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.xyjt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Another app shares text, then a picture into the app (ACTION_SEND): pick lisi, confirm, lisi gets it;
 * a chat message is forwarded to another contact.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostBitmaps.class)
public class ShareIntoAppJobTest {

    PlainXmppClient lisi;
    PlainXmppClient wangwu;

    @After
    public void close() {
        if (lisi != null) {
            lisi.close();
        }
        if (wangwu != null) {
            wangwu.close();
        }
    }

    @Test
    public void sharedTextAndImageGoToThePickedPerson() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        lisi = new PlainXmppClient(AppSession.current().server, "lisi", "ls123456");

        // Text first: the intent carries EXTRA_TEXT, and lisi must receive a message matching its
        // opening words.
        share(main, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "看看这篇文章 http://news.example/1"));
        assertNotNull("lisi gets the shared text", awaitLisi("看看这篇文章"));

        // a picture from the gallery: compressed, uploaded, sent as an image message
        File pic = ImageVoiceJobTest.picture("shared.png");
        // The picture is passed as a file Uri in EXTRA_STREAM; the test recognises the image
        // message at lisi by the tag <mimeType>1</mimeType>.
        share(main, new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(pic)));
        assertNotNull("lisi gets the shared image", awaitLisi("<mimeType>1</mimeType>"));
    }

    /** Long press on lisi's message in the chat → forward → recent contacts → wangwu, confirm: wangwu gets it. */
    @Test
    public void chatMessageForwardsToARecentContact() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        lisi = new PlainXmppClient(AppSession.current().server, "lisi", "ls123456");
        wangwu = new PlainXmppClient(AppSession.current().server, "wangwu", "ww123456");
        // wangwu writes first so he has a conversation with zhangsan; the recent tab must later
        // list him as 王五.
        wangwu.send("<message type='chat' to='zhangsan@xyjt.local' id='w1'><body>在吗</body></message>");
        lisi.send("<message type='chat' to='zhangsan@xyjt.local' id='l1'><body>会议改到三点</body></message>");
        final ChatActivity chat = ChatJobTest.openChat(main, lisi.jid);
        final View list = chat.findViewById(R.id.chat_messages_list);
        // The list is laid out on each pass before searching, and the message must be found by its
        // text before the long press.
        Steps.until(AppSession.current(), chat, 15000, new Steps.Cond() {
            public boolean holds(Activity top) {
                MainScreensTest.layout(list);
                return RoomJobTest.findText(list, "会议改到三点") != null;
            }
        });
        RoomJobTest.findText(list, "会议改到三点").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen count is taken before tapping forward in the long-press dialog, and awaitAny
        // waits from it for the forward screen.
        int from = AppSession.current().screens.size();
        RoomJobTest.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chat.getString(R.string.forward));
        final ForwardMemberActivity fwd = (ForwardMemberActivity) AppSession.awaitAny(from, 10000, ForwardMemberActivity.class);

        // Switches to the recent contacts tab and waits for wangwu's row by display name.
        RoomJobTest.tapText(fwd.findViewById(R.id.vPager), fwd.getString(R.string.label_recent_contact));
        Steps.until(AppSession.current(), fwd, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return RoomJobTest.findText(fwd.findViewById(R.id.fragment_recently), "王五") != null;
            }
        });
        RoomJobTest.tapText(fwd.findViewById(R.id.fragment_recently), "王五");
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms the dialog raised by tapping wangwu; 300 ms of following lets the send start
        // before the test waits at wangwu.
        RoomJobTest.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), fwd.getString(R.string.ok));
        AppSession.current().follow(fwd, 300);
        assertNotNull("wangwu gets the forwarded message", wangwu.await("message", "会议改到三点", 10000));

        // back to the main screen; the forwarded message shows in the chat with wangwu
        chat.onBackPressed();
        // After leaving this chat, the forwarded copy must also show in zhangsan's own chat with
        // wangwu.
        AppSession.current().follow(chat, 300);
        final ChatActivity toWangwu = ChatJobTest.openChat(main, wangwu.jid);
        Steps.until(AppSession.current(), toWangwu, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                View rows = toWangwu.findViewById(R.id.chat_messages_list);
                MainScreensTest.layout(rows);
                return RoomJobTest.findText(rows, "会议改到三点") != null;
            }
        });
    }

    /** A sent picture forwards too: the file check finds it and asks to confirm; wangwu gets an image message. */
    @Test
    public void sentImageForwardsAfterTheFileCheck() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        lisi = new PlainXmppClient(AppSession.current().server, "lisi", "ls123456");
        wangwu = new PlainXmppClient(AppSession.current().server, "wangwu", "ww123456");
        final ChatActivity chat = ChatJobTest.openChat(main, lisi.jid);
        chat.findViewById(R.id.plus_photo).performClick();
        Activity picker = AppSession.await(MultiImageSelectorActivity.class, 5000);
        java.util.ArrayList<String> chosen = new java.util.ArrayList<String>();
        chosen.add(ImageVoiceJobTest.picture("f1.png").getAbsolutePath());
        // The picker is answered by hand: the chat receives RESULT_OK with one picture path in
        // EXTRA_RESULT, as if it had been chosen.
        shadowOf(chat).receiveResult(picker.getIntent(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, chosen));
        assertNotNull("lisi gets the image", awaitLisi("<mimeType>1</mimeType>"));
        // A one-element array lets the anonymous condition hand the found view back out.
        final View[] image = new View[1];
        Steps.until(AppSession.current(), chat, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                View list = chat.findViewById(R.id.chat_messages_list);
                MainScreensTest.layout(list);
                image[0] = list.findViewById(R.id.send_image);
                // The sent image view must exist and have a long-click listener before the long
                // press.
                return image[0] != null && shadowOf(image[0]).getOnLongClickListener() != null;
            }
        });
        image[0].performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        int from = AppSession.current().screens.size();
        RoomJobTest.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chat.getString(R.string.forward));
        ForwardMemberActivity fwd = (ForwardMemberActivity) AppSession.awaitAny(from, 10000, ForwardMemberActivity.class);
        // Forwarding the image uses the same search, pick and confirm steps as a share.
        pickAndConfirm(fwd, "wangwu", "王五");
        assertNotNull("wangwu gets the forwarded image", awaitAt(wangwu, "<mimeType>1</mimeType>"));
    }

    /** Another app's share lands on the forward screen: search lisi, pick, confirm. */
    static void share(MainActivity main, Intent share) throws Exception {
        // The class is set directly, so the intent goes to the forward screen without resolving
        // through intent filters.
        share.setClass(main, ForwardMemberActivity.class);
        int from = AppSession.current().screens.size();
        main.startActivity(share);
        final ForwardMemberActivity fwd = (ForwardMemberActivity) AppSession.awaitAny(from, 10000, ForwardMemberActivity.class);
        pickAndConfirm(fwd, "lisi", "李四");
    }

    /** On the forward screen: search the person, tap the one found, confirm once asked. */
    static void pickAndConfirm(final ForwardMemberActivity fwd, String query, final String name) throws Exception {
        EditText search = (EditText) fwd.findViewById(R.id.forward_search_edit);
        // A down event and an up event 50 ms apart at (1,1) act as a tap on the search field
        // before the query is typed.
        long t = android.os.SystemClock.uptimeMillis();
        search.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        search.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        search.setText(query);
        // First wait: the searched name appears in the picker list; the second wait below needs a
        // showing dialog with the OK text, which is then tapped.
        Steps.until(AppSession.current(), fwd, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return RoomJobTest.findText(fwd.findViewById(R.id.forward_picker_list), name) != null;
            }
        });
        RoomJobTest.tapText(fwd.findViewById(R.id.forward_picker_list), name);
        Steps.until(AppSession.current(), fwd, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                android.app.Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && RoomJobTest.findText(d.getWindow().getDecorView(), fwd.getString(R.string.ok)) != null;
            }
        });
        RoomJobTest.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), fwd.getString(R.string.ok));
        // 300 ms of following lets the confirmed share or forward start before the caller waits
        // for it.
        AppSession.current().follow(fwd, 300);
    }

    /**
     * The same wait as awaitAt, aimed at lisi's client, which the test must have opened.
     */
    standin.server.Xml.El awaitLisi(String text) throws Exception {
        return awaitAt(lisi, text);
    }

    /**
     * Polls for up to 20 s: each pass follows the newest screen for 100 ms, then waits 10 ms on
     * the client for a message matching text. It returns null when time runs out, so callers
     * assert non-null.
     */
    static standin.server.Xml.El awaitAt(PlainXmppClient who, String text) throws Exception {
        standin.server.Xml.El got = null;
        long end = System.currentTimeMillis() + 20000;
        while (got == null && System.currentTimeMillis() < end) {
            AppSession.current().follow(AppSession.current().screens.get(AppSession.current().screens.size() - 1), 100);
            got = who.await("message", text, 10);
        }
        return got;
    }
}
