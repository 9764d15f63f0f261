/*
 * Logs in, reads from the server the presence that the user's first session last sent, and checks
 * that its client-info extension carries the app's version name. It then opens a colleague's chat
 * and changes that colleague's connection to drive the chat's status line. untilStatus hands
 * Steps.until a check of the status text, so each step waits up to 10 seconds instead of reading
 * the text once.
 */
package com.renlelia.qixin;

import android.app.Activity;
import android.widget.TextView;

import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.OfficeVcardActivity;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * At login the app announces itself online with its client info; a colleague's status in the
 * chat follows his presence (desktop online, phone online, gone).
 */
@RunWith(RobolectricTestRunner.class)
public class PresenceJobTest {

    @Test
    public void ownPresenceAtLoginAndColleaguesStatusInTheChat() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        ProgramStart ps = AppSession.current();
        // The presence is read on the server side, so the check covers what the app actually sent
        // at login.
        Xml.El own = ps.server.xmpp.sessionsOf("zhangsan@xyjt.local").get(0).lastPresence();
        Xml.El info = own.find("jeExtension");
        assertNotNull(info);
        assertEquals("http://ejiahe.com/eim/client-info", info.attr("xmlns"));
        // The expected version is read from the running app itself, so the check holds whatever
        // version the build carries.
        assertEquals(com.renlelia.qixin.utils.ApkFileChecker.getVersionName(main), info.childText("qxVersion"));

        OfficeVcardActivity card = MainSteps.colleagueCard(main, "研发部", "李四");
        card.findViewById(R.id.namecard_bottom_left).performClick();
        ChatActivity chat = AppSession.await(ChatActivity.class, 10000);
        TextView status = (TextView) chat.findViewById(R.id.chat_status);
        // Before the colleague connects from any client, the status must read disconnected.
        assertEquals(chat.getString(R.string.status_disconnect), status.getText().toString());

        // The resource passed here, "uc", is expected to give the desktop online text; "UC_Mobile"
        // below is expected to give the mobile one.
        PlainXmppClient desktop = new PlainXmppClient(ps.server, "lisi", "ls123456", "uc");
        untilStatus(ps, chat, status, chat.getString(R.string.status_uc_online));
        desktop.close();
        untilStatus(ps, chat, status, chat.getString(R.string.status_disconnect));

        PlainXmppClient phone = new PlainXmppClient(ps.server, "lisi", "ls123456", "UC_Mobile");
        untilStatus(ps, chat, status, chat.getString(R.string.status_mobile_online));
        // Going unavailable while the socket stays open must clear the status, just as closing the
        // connection did above.
        phone.send("<presence type='unavailable'/>");
        untilStatus(ps, chat, status, chat.getString(R.string.status_disconnect));
        phone.close();
    }

    static void untilStatus(ProgramStart ps, Activity chat, final TextView status, final String text) throws Exception {
        Steps.until(ps, chat, 10000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return text.equals(status.getText().toString());
            }
        });
    }
}
