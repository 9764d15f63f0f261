package com.renlelia.qixin;

import android.app.Activity;

import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.account.AccountDirectLoginActivity;
import com.renlelia.qixin.ui.dialog.WarningDialog;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.server.StandInServer;
import standin.server.XmppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** Stay online: a connection the server drops comes back; a login elsewhere logs this one out. */
@RunWith(RobolectricTestRunner.class)
public class StayOnlineJobTest {

    private static final String JID = "zhangsan@xyjt.local";

    @Test
    public void droppedConnectionComesBack() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        StandInServer server = AppSession.current().server;
        // The session the app opened at login; closing it on the server side stands for a dropped
        // connection.
        XmppServer.Session first = server.xmpp.sessionsOf(JID).get(0);
        first.close();
        long end = System.currentTimeMillis() + 30000;
        List<XmppServer.Session> now = server.xmpp.sessionsOf(JID);
        // Loops for up to 30 s while there is no session or only the old one, following the main
        // screen for 200 ms each pass.
        while ((now.isEmpty() || now.get(0) == first) && System.currentTimeMillis() < end) {
            AppSession.current().follow(main, 200);
            now = server.xmpp.sessionsOf(JID);
        }
        // Exactly one session, and not the closed one, so the app reconnected.
        assertEquals(1, now.size());
        assertNotSame(first, now.get(0));
        assertFalse(main.isFinishing());
    }

    @Test
    public void loginOnAnotherPhoneLogsThisOneOut() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        int from = AppSession.current().screens.size();
        // The other client is closed in finally, so a failed assertion does not leave it
        // connected.
        PlainXmppClient other = new PlainXmppClient(AppSession.current().server, "zhangsan", "zs123456", "qx_Android");
        try {
            Activity back = AppSession.awaitAny(from, 20000, AccountDirectLoginActivity.class);
            assertTrue(main.isFinishing());
            assertTrue(back instanceof AccountDirectLoginActivity);
            // the reason is shown once on the login screen, then cleared
            android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(shown instanceof WarningDialog && shown.isShowing());
            assertTrue(AppSession.textsOf(shown.getWindow().getDecorView()).contains(back.getString(R.string.login_conflict_tip)));
            // The flag is read while the warning is up, so it must already be cleared once shown.
            assertFalse(ConfigUtils.isLoginConflict(back));
            assertEquals(1, AppSession.current().server.xmpp.sessionsOf(JID).size());
        } finally {
            other.close();
        }
    }
}
