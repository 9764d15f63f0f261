package com.renlelia.qixin;

import android.content.Intent;

import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.WelcomeActivity;
import com.renlelia.qixin.ui.account.AccountDirectLoginActivity;
import com.renlelia.qixin.utils.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** An SSO ticket handed to the launcher logs the ticket's user in. */
@RunWith(RobolectricTestRunner.class)
public class SsoLoginJobTest {

    /**
     * The ticket is the only extra the launch intent carries.
     */
    private static Intent launch(String ticket) {
        return new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class).putExtra("sso", ticket);
    }

    @Test
    public void ssoTicketLogsItsUserInToTheMainScreen() throws Exception {
        AppSession.start(launch("ticket-zhangsan"));
        MainActivity main = AppSession.await(MainActivity.class, 60000);
        assertFalse(main.isFinishing());
        assertEquals("zhangsan", ConfigUtils.getAccount(main));
        assertFalse(AppSession.current().server.xmpp.sessionsOf("zhangsan@xyjt.local").isEmpty());
    }

    @Test
    public void unknownTicketFallsBackToTheLoginScreen() throws Exception {
        AppSession.start(launch("no-such-ticket"));
        AppSession.await(AccountDirectLoginActivity.class, 20000);
        // Every screen opened during the run is checked, not only the last one.
        for (android.app.Activity a : AppSession.current().screens) {
            assertFalse(a instanceof MainActivity);
        }
    }
}
