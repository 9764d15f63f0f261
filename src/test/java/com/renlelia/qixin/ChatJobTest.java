/*
 * Exercises one-to-one chat between the app, logged in as zhangsan, and lisi, who is played by a
 * PlainXmppClient on the same server. Messages leave through the chat screen's input and send
 * button and are checked as stanzas lisi receives. Replies go in as raw stanzas and are looked for
 * as rows in the message list. One test uses reflection to hold the chat manager's internal
 * mMessageMap lock. It then inspects thread dumps to check that a send blocked on that lock does
 * not also hold the chat manager. The lisi field belongs to each test and is closed after it.
 */
package com.renlelia.qixin;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.renlelia.qixin.service.Contact;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.xyjt.R;

import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One-to-one chat with lisi (plain XMPP client): text out and in, receipt, empty text not sent. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

    /**
     * Set by each test, so close can end the connection even when the test fails partway.
     */
    PlainXmppClient lisi;

    @After
    public void close() {
        // Null when a test failed before connecting lisi.
        if (lisi != null) {
            lisi.close();
        }
    }

    static ChatActivity openChat(MainActivity main, String jid) throws InterruptedException {
        Intent i = new Intent(main, ChatActivity.class);
        i.setData(Contact.makeXmppUri(jid));
        // chat_type 1 is the value the self chat in ChatScreensTest carries, while room chats
        // carry 2.
        i.putExtra("chat_type", 1);
        main.startActivity(i);
        return AppSession.await(ChatActivity.class, 10000);
    }

    /** A finger tap (down, up) on a ripple button, which acts when its ripple ends. */
    static void tap(android.view.View v) {
        // Both events share one down time, with the up 50 ms later, at point (1, 1). One second of
        // main-looper time then lets the ripple end so the click fires.
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_message_input)).setText(text);
        // Idling the main looper after setting the text and again after the click lets posted UI
        // work and the send handling run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        chat.findViewById(R.id.chat_sendmessage_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a thread blocked in saveMessage; whether it holds lock meanwhile. */
    static boolean sendWaitsHolding(Object lock) throws InterruptedException {
        // Polls every 50 ms for up to 10000 ms. The first BLOCKED thread with saveMessage on its
        // stack decides the result: true if any monitor it holds has the same identity hash as
        // lock, otherwise false. If no such thread appears in time, an AssertionError is thrown.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (ThreadInfo t : ManagementFactory.getThreadMXBean().dumpAllThreads(true, false)) {
                if (t.getThreadState() == Thread.State.BLOCKED && java.util.Arrays.toString(t.getStackTrace()).contains(".saveMessage(")) {
                    for (MonitorInfo m : t.getLockedMonitors()) {
                        if (m.getIdentityHashCode() == System.identityHashCode(lock)) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        }
        throw new AssertionError("no send waits for the queue");
    }

    @Test
    public void textGoesOutWithReceiptAndReplyComesIn() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        lisi = new PlainXmppClient(AppSession.current().server, "lisi", "ls123456");
        ChatActivity chat = openChat(main, lisi.jid);

        // The empty text is sent first. No message reaching lisi within 1500 ms is taken as proof
        // that it was dropped.
        send(chat, "");
        assertNull("an empty message is not sent", lisi.await("message", null, 1500));

        // sent while the chat's queue is locked, as the receipt listener locks it before it takes
        // the chat: the send must wait for the queue without holding the chat (else both wait)
        Object manager = AppSession.current().service.get().chatManagerAdapter.getChat(lisi.jid);
        java.lang.reflect.Field queue = manager.getClass().getDeclaredField("mMessageMap");
        queue.setAccessible(true);
        // Holding the map's monitor on the test thread makes the send block on it. The thread
        // check runs inside this block, while the send is still waiting.
        synchronized (queue.get(manager)) {
            ((EditText) chat.findViewById(R.id.chat_message_input)).setText("你好 lisi");
            chat.findViewById(R.id.chat_sendmessage_btn).performClick();
            assertFalse("the send waits for the queue holding the chat", sendWaitsHolding(manager));
        }
        // Once the block is left, the send can go on, and lisi waits up to 10000 ms for a message
        // whose body matches.
        Xml.El got = lisi.await("message", "你好 lisi", 10000);
        assertNotNull(got);
        // find("request") checks that the stanza carries a receipt request element.
        assertNotNull("the client asks for a receipt", got.find("request"));
        // the server's receipt comes back: the message's sending spinner goes
        final RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_messages_list);
        Steps.until(AppSession.current(), chat, 10000, new Steps.Cond() {
            public boolean holds(android.app.Activity top) {
                View row = MainSteps.row(list, "你好 lisi");
                // The row's sending view turning GONE is how the list shows that the receipt has
                // arrived.
                return row != null && row.findViewById(R.id.sending).getVisibility() == View.GONE;
            }
        });

        lisi.send("<message type='chat' to='zhangsan@xyjt.local' id='r1'><body>收到</body></message>");
        // the reply shows (the list may also hold the smiley test's message, fetched from the archive)
        MainSteps.untilRow(AppSession.current(), list, "收到", 10000);
    }

    @Test
    public void smileyPanelOpensAndASmileyIsSent() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        lisi = new PlainXmppClient(AppSession.current().server, "lisi", "ls123456");
        ChatActivity chat = openChat(main, lisi.jid);
        chat.findViewById(R.id.chat_smiley_btn).performClick();
        android.view.View root = chat.getWindow().getDecorView();
        // Measuring and laying out the decor view at 1080x1920 makes the grid create its children,
        // so getChildAt(0) has a smiley to tap.
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ((android.widget.GridView) chat.findViewById(R.id.smiley_view)).getChildAt(0).performClick();
        // The tapped smiley's text is read back from the input, so the test does not need its
        // code. The stanza body must equal it exactly.
        String smiley = ((EditText) chat.findViewById(R.id.chat_message_input)).getText().toString();
        send(chat, smiley);
        assertEquals(smiley, lisi.await("message", smiley, 10000).childText("body"));
    }
    @Test
    public void messagesOfOneSecondShowInTheOrderTheyCame() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        lisi = new PlainXmppClient(AppSession.current().server, "lisi", "ls123456");
        // a batch sent with one delay stamp (seconds only), as messages kept for the user come
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.ENGLISH);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        String stamp = f.format(new java.util.Date(System.currentTimeMillis() - 60000));
        // Sent before the chat screen opens, so the app receives them as a batch.
        for (int i = 1; i <= 12; i++) {
            lisi.send("<message type='chat' to='zhangsan@xyjt.local' id='batch" + i + "'><body>第" + i + "条</body>"
                    + "<delay xmlns='urn:xmpp:delay' stamp='" + stamp + "'/></message>");
        }
        ChatActivity chat = openChat(main, lisi.jid);
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_messages_list);
        MainSteps.untilRow(AppSession.current(), list, "第12条", 10000);
        // Each message's adapter position must be greater than the one before. Starting at -1 lets
        // the first message sit at any position, for example 0 to 11 in order.
        int last = -1;
        for (int i = 1; i <= 12; i++) {
            int at = list.getChildAdapterPosition(MainSteps.row(list, "第" + i + "条"));
            assertTrue("第" + i + "条 at " + at + " after " + last, at > last);
            last = at;
        }
    }
}
