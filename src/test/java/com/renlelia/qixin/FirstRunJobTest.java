/*
 * Starts the app with no configured server and follows the first-run path to the company lookup
 * screen through lookupScreen. From there a test either looks up a company code or enters the
 * server by hand. It then logs in on AccountDirectLoginActivity and checks that the server holds a
 * session for the account. A third test checks replies that keep the user on the lookup screen;
 * query and waitForTip are the shared steps for entering a code and waiting for the tip.
 */
package com.renlelia.qixin;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.ServerSettingActivity;
import com.renlelia.qixin.ui.SinglePicWizardActivity;
import com.renlelia.qixin.ui.account.AccountDirectLoginActivity;
import com.renlelia.qixin.ui.account.AccountServerActivity;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The first run on a fresh install: the wizard leads to the company lookup screen. The code
 * lookup asks the company lookup address (R.string.corp_lookup_url, the stand-in's) and saves the
 * company's addresses; the server can also be set by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunJobTest {

    @Test
    public void codeLookupSavesTheCompanyServerThenLogsInThere() throws Exception {
        AccountServerActivity lookup = lookupScreen();
        query(lookup, "xyjt");

        AccountDirectLoginActivity login = AppSession.await(AccountDirectLoginActivity.class, 10000);
        // The code lookup stores the server host as the outer address.
        assertEquals(StandInServer.HOST, ConfigUtils.getOuterAddress(login));
        MainActivity main = AppSession.submitLogin(login, "wangwu", "ww123456");
        // A session on the server for the account shows that the login reached it.
        assertFalse(AppSession.current().server.xmpp.sessionsOf("wangwu@xyjt.local").isEmpty());
        assertFalse(main.isFinishing());
    }

    @Test
    public void theServerIsSetByHand() throws Exception {
        AccountServerActivity lookup = lookupScreen();
        lookup.findViewById(R.id.server_setting_text).performClick();
        ServerSettingActivity settings = AppSession.await(ServerSettingActivity.class, 10000);
        ProgramStart start = AppSession.current();
        ((EditText) settings.findViewById(R.id.innerNetwork_EditText)).setText(StandInServer.HOST);
        ((EditText) settings.findViewById(R.id.outerNetwork_EditText)).setText("");
        ((EditText) settings.findViewById(R.id.portNetwork_EditText)).setText(String.valueOf(start.server.web.httpsPort()));
        // The inner address is set to the test host, the outer one is left empty and the port is
        // the server's HTTPS port.
        settings.findViewById(R.id.serverSetting_Button).performClick();
        // The settings' result goes back to the lookup screen, which then moves on to the login
        // screen.
        AppSession.returnResult(settings, lookup);

        AccountDirectLoginActivity login = AppSession.await(AccountDirectLoginActivity.class, 10000);
        // Entered by hand, the host lands in the inner address, unlike the outer address the code
        // lookup saves.
        assertEquals(StandInServer.HOST, ConfigUtils.getInnerAddress(login));
        AppSession.submitLogin(login, "wangwu", "ww123456");
        assertFalse(start.server.xmpp.sessionsOf("wangwu@xyjt.local").isEmpty());
    }

    /** Replies the lookup screen shows: an unknown code's message, an "aes" reply it cannot decrypt. */
    @Test
    public void lookupRepliesThatStayOnTheLookupScreen() throws Exception {
        AccountServerActivity lookup = lookupScreen();
        TextView tip = (TextView) lookup.findViewById(R.id.identify_code_tips);

        query(lookup, "nosuchcorp");
        // Each tip is read only after it becomes visible.
        waitForTip(lookup);
        assertEquals("企业代码不存在", tip.getText().toString());

        query(lookup, "xyjtaes");
        waitForTip(lookup);
        // A reply that cannot be decrypted shows the decrypt error, and the lookup screen stays
        // open.
        assertEquals(lookup.getString(R.string.str_decrypt_error), tip.getText().toString());
        assertFalse(lookup.isFinishing());
    }

    /** Fresh install: the wizard opens the company lookup screen. */
    private static AccountServerActivity lookupScreen() throws Exception {
        // With configureServer false the app starts with no server settings, as on a fresh
        // install, so it opens the wizard.
        ProgramStart start = new ProgramStart();
        start.configureServer = false;
        AppSession.start(start, new Intent(Intent.ACTION_MAIN));
        // Clicking the wizard's btn_layout leads on to the lookup screen.
        AppSession.await(SinglePicWizardActivity.class, 10000).findViewById(R.id.btn_layout).performClick();
        return AppSession.await(AccountServerActivity.class, 10000);
    }

    private static void query(AccountServerActivity lookup, String code) throws Exception {
        ((EditText) lookup.findViewById(R.id.identify_code)).setText(code);
        lookup.findViewById(R.id.btn_go).performClick();
        // Running the app for 1.5 s lets the lookup request be sent and its reply handled.
        AppSession.current().follow(lookup, 1500);
    }

    private static void waitForTip(final AccountServerActivity lookup) throws Exception {
        // Waits up to 10 s for the tip view to become visible before the caller reads its text.
        Steps.until(AppSession.current(), lookup, 10000, new Steps.Cond() {
            public boolean holds(android.app.Activity top) {
                return lookup.findViewById(R.id.identify_code_tips).getVisibility() == View.VISIBLE;
            }
        });
    }
}
