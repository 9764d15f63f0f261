package com.renlelia.qixin;

import android.support.v7.widget.RecyclerView;

import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Job 10: a message from lisi shows as a conversation on the sessions tab; job 46: it raises a notification. */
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
            while (System.currentTimeMillis() < end && list.getAdapter().getItemCount() == 0) {
                AppSession.current().follow(main, 200);
            }
            assertTrue("a conversation row", list.getAdapter().getItemCount() > 0);
            android.app.NotificationManager nm = (android.app.NotificationManager) main
                    .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            boolean found = false;
            for (android.app.Notification n : org.robolectric.Shadows.shadowOf(nm).getAllNotifications()) {
                CharSequence text = n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
                found |= text != null && text.toString().contains("在吗");
            }
            assertTrue("a notification for the message (chat not open)", found);
            assertTrue("lisi got the server receipt", lisi.await("message", "urn:xmpp:receipts", 3000) != null);
        } finally {
            lisi.close();
        }
    }
}
