/*
 * Two checks of what an incoming chat message does while its chat is closed. The first has a
 * second account send a message that asks for a receipt. It expects a conversation row, a
 * notification whose text holds the message, and a receipt back to the sender. The second sends
 * two messages and expects an unread count of 2 on the row and on the launcher badge, plus a
 * notification titled with the sender's name. It then expects both counts cleared once the chat is
 * opened.
 */
package com.renlelia.qixin;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A message from lisi shows as a conversation on the sessions tab; it raises a notification. */
@RunWith(RobolectricTestRunner.class)
public class RecentSessionsJobTest {

    @Test
    public void incomingMessageMakesASessionRowAndANotification() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        PlainXmppClient lisi = new PlainXmppClient(AppSession.current().server, "lisi", "ls123456");
        try {
            lisi.send("<message type='chat' to='zhangsan@xyjt.local' id='s1'><body>在吗</body>"
                    + "<request xmlns='urn:xmpp:receipts'/></message>");
            RecyclerView list = (RecyclerView) main.findViewById(R.id.message_session_list);
            long end = System.currentTimeMillis() + 10000;
            // follow runs the main looper in 200 ms slices until a row appears or 10 seconds pass;
            // the assertion after the loop reports a timeout.
            while (System.currentTimeMillis() < end && list.getAdapter().getItemCount() == 0) {
                AppSession.current().follow(main, 200);
            }
            assertTrue("a conversation row", list.getAdapter().getItemCount() > 0);
            android.app.NotificationManager nm = (android.app.NotificationManager) main
                    .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            boolean found = false;
            for (android.app.Notification n : org.robolectric.Shadows.shadowOf(nm).getAllNotifications()) {
                CharSequence text = n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
                // The |= keeps found true once any notification matches, so other notifications do
                // not matter; one with no text is skipped.
                found |= text != null && text.toString().contains("在吗");
            }
            assertTrue("a notification for the message (chat not open)", found);
            assertTrue("lisi got the server receipt", lisi.await("message", "urn:xmpp:receipts", 3000) != null);
        } finally {
            // Closing in finally disconnects the sending account even when an assertion above
            // fails.
            lisi.close();
        }
    }

    /** The count the app last gave the launcher badge (the resident notification's message count). */
    private static int badgeCount() {
        // -1 means no badge broadcast was seen; later matches overwrite earlier ones, so
        // broadcasts of 1 then 2 give 2.
        int count = -1;
        for (Intent i : org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) {
                count = i.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }

    @Test
    public void notificationNamesTheContactAndReadingTheChatClearsTheCounts() throws Exception {
        final MainActivity main = AppSession.loginAs("wangwu", "ww123456");
        PlainXmppClient zhangsan = new PlainXmppClient(AppSession.current().server, "zhangsan", "zs123456");
        try {
            zhangsan.send("<message type='chat' to='wangwu@xyjt.local' id='u1'><body>一</body></message>");
            zhangsan.send("<message type='chat' to='wangwu@xyjt.local' id='u2'><body>二</body></message>");
            final RecyclerView list = (RecyclerView) main.findViewById(R.id.message_session_list);
            Steps.until(AppSession.current(), main, 10000, new Steps.Cond() {
                public boolean holds(Activity top) {
                    // All three conditions are waited for together, because the row, the badge and
                    // the unread number may update at different times.
                    return list.getAdapter().getItemCount() > 0 && badgeCount() == 2 && "2".equals(
                            ((TextView) Ui.rowAt(list, 0).findViewById(R.id.session_unread_number)).getText().toString());
                }
            });
            android.app.NotificationManager nm = (android.app.NotificationManager) main
                    .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            // The notification under id 21478 must be titled with the sender's display name, not
            // the jid.
            assertEquals("张三", String.valueOf(org.robolectric.Shadows.shadowOf(nm).getNotification(21478)
                    .extras.getCharSequence(android.app.Notification.EXTRA_TITLE)));

            Ui.rowAt(list, 0).performClick();
            ChatActivity chat = AppSession.await(ChatActivity.class, 10000);
            Steps.until(AppSession.current(), chat, 10000, new Steps.Cond() {
                public boolean holds(Activity top) {
                    // The row is looked up again each time, since the list may rebind it; opening
                    // the chat must hide the unread number and broadcast a badge of 0.
                    return Ui.rowAt(list, 0).findViewById(R.id.session_unread_number).getVisibility() == View.GONE
                            && badgeCount() == 0;
                }
            });
        } finally {
            // Closing in finally disconnects the sending account even when a wait or assertion
            // fails.
            zhangsan.close();
        }
    }
}
