package com.renlelia.qixin;

import android.app.Activity;

import android.widget.EditText;

import com.renlelia.qixin.ui.ForgetPsdWebViewActivity;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.account.AccountDirectLoginActivity;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Log in with account and password to the main screen; a wrong password is refused. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Test
    public void logsInWithAccountAndPasswordToTheMainScreen() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        assertFalse(main.isFinishing());
        // The server must hold at least one XMPP session for zhangsan.
        assertFalse(AppSession.current().server.xmpp.sessionsOf("zhangsan@xyjt.local").isEmpty());
        assertEquals("zhangsan", ConfigUtils.getAccount(main));
        // A successful login leaves the failure count at zero.
        assertEquals(0, ConfigUtils.getLoginFailCount(main));
    }

    @Test
    public void wrongPasswordShowsItsErrorAndCountsTheFailure() throws Exception {
        AccountDirectLoginActivity login = AppSession.openLoginScreen();
        // Read before submitting, so the check is relative to whatever count the screen starts
        // with.
        int before = ConfigUtils.getLoginFailCount(login);
        // submit returns the screen on top after the attempt; still being on the login screen
        // means the login was refused.
        Activity after = AppSession.submit(login, "lisi", "wrong-password");
        assertTrue(after instanceof AccountDirectLoginActivity);
        assertEquals(after.getString(R.string.phone_or_password_incorrect), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, ConfigUtils.getLoginFailCount(after));
        // A refused login must leave the server with no session for lisi.
        assertTrue(AppSession.current().server.xmpp.sessionsOf("lisi@xyjt.local").isEmpty());
    }

    /**
     * Failed logins add up, wrong passwords and unknown accounts (preLogin code 612) alike; the fifth
     * opens the reset-password page, whose form sets a new password; its close leads back to the
     * login screen, where the new password logs in.
     */
    @Test
    public void fifthFailedLoginOpensTheResetPasswordPage() throws Exception {
        Activity top = AppSession.openLoginScreen();
        // Four wrong-password failures for lisi, each fed the screen the previous one left on top.
        for (int i = 0; i < 4; i++) {
            top = AppSession.submit((AccountDirectLoginActivity) top, "lisi", "wrong-password");
        }
        ((EditText) top.findViewById(R.id.input_account)).setText("nobody");
        ((EditText) top.findViewById(R.id.input_password)).setText("nobody123");
        // The screen count before the click, so awaitAny only considers screens opened after it.
        int from = AppSession.current().screens.size();
        // The fifth failure uses an unknown account, so both kinds of failure add to the same
        // count.
        top.findViewById(R.id.btn_login).performClick();
        ForgetPsdWebViewActivity reset = (ForgetPsdWebViewActivity) AppSession.awaitAny(from, 30000,
                ForgetPsdWebViewActivity.class);
        assertEquals(ConfigUtils.getConfigValue(reset, "client.resetPwd.url"),
                shadowOf((android.webkit.WebView) reset.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(ConfigUtils.getConfigValue(reset, "client.resetPwd.url").endsWith("/pages/resetPwd.html"));
        // Held so that the finally block can put back ls123456, the password other tests log in
        // with as lisi, even when an assertion fails.
        standin.server.Store.User lisi = AppSession.current().server.store.user("lisi");
        try {
            assertTrue(ChangePasswordJobTest.submitForm(ConfigUtils.getConfigValue(reset, "client.resetPwd.url"),
                    "account", "lisi", "password", "ls654321").contains("密码已修改"));
            from = AppSession.current().screens.size();
            reset.findViewById(R.id.close_text).performClick();
            AccountDirectLoginActivity login = (AccountDirectLoginActivity) AppSession.awaitAny(from, 10000,
                    AccountDirectLoginActivity.class);
            // Closing the reset page finishes it rather than leaving it under the login screen.
            assertTrue(reset.isFinishing());
            AppSession.submitLogin(login, "lisi", "ls654321");
        } finally {
            lisi.password = "ls123456";
            // The password is put back in both the typed field and the raw map of the user record.
            lisi.raw.put("password", "ls123456");
        }
    }
}
