/*
 * Resets the password of the existing user "lisi" through the forgot-password flow: phone,
 * verify-by-SMS sheet, server-issued auth code, then a new password. A password equal to the phone
 * number must produce the refusal toast at once. A valid one must lead to the login screen and
 * change the stored user. The old password is put back in a finally block, both on the user object
 * and in its raw map, whether the test passes or fails.
 */
package com.renlelia.qixin;

import android.app.Activity;
import android.widget.EditText;

import com.renlelia.qixin.ui.account.AccountInputAuthCodeActivity;
import com.renlelia.qixin.ui.account.AccountInputPhoneActivity;
import com.renlelia.qixin.ui.account.AccountLoginConnectActivity;
import com.renlelia.qixin.ui.account.AccountSetPasswordActivity;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

import static org.junit.Assert.assertEquals;

/** Forgot password: phone, auth code, new password, then login with it. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordJobTest {

    @Test
    public void resetForgottenPasswordWithAuthCode() throws Exception {
        ProgramStart ps = new ProgramStart();
        Activity top = Steps.toLoginScreen(ps);
        final Store store = ps.server.store;
        // The user object is the server store's own entry, so the app's change shows on it
        // directly and the restore below writes straight back into the store.
        final Store.User lisi = store.user("lisi");
        String old = lisi.password;
        try {
            top.findViewById(R.id.reset_password_text).performClick();
            top = Steps.untilScreen(ps, top, AccountInputPhoneActivity.class, 5000);
            ((EditText) top.findViewById(R.id.input_phone_num)).setText(lisi.phone);
            top.findViewById(R.id.next_step).performClick();
            top = Steps.until(ps, top, 10000, new Steps.Cond() {
                public boolean holds(Activity a) {
                    return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
                }
            });
            // The first row of the sheet starts the SMS verification, as in registration.
            Steps.clickSheetRow(0);
            top = Steps.untilScreen(ps, top, AccountInputAuthCodeActivity.class, 5000);
            top = Steps.until(ps, top, 10000, new Steps.Cond() {
                public boolean holds(Activity a) {
                    return store.authCodes.containsKey(lisi.phone);
                }
            });
            ((EditText) top.findViewById(R.id.input_auth_code)).setText(store.authCodes.get(lisi.phone)[0]);
            top.findViewById(R.id.submit_btn).performClick();
            top = Steps.untilScreen(ps, top, AccountSetPasswordActivity.class, 10000);

            // a password equal to the account is refused before anything is sent
            ((EditText) top.findViewById(R.id.input_auth_code)).setText(lisi.phone);
            top.findViewById(R.id.submit_btn).performClick();
            // The toast is read right after the click with no waiting, since the refusal happens
            // on the spot.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_registkeyequelphone),
                    ShadowToast.getTextOfLatestToast());

            ((EditText) top.findViewById(R.id.input_auth_code)).setText("ls654321");
            top.findViewById(R.id.submit_btn).performClick();
            Steps.untilScreen(ps, top, AccountLoginConnectActivity.class, 10000);
            // The reset is checked on the same user object read at the start.
            assertEquals("ls654321", lisi.password);
        } finally {
            lisi.password = old;
            // The raw map is restored as well as the field, so both views of the user show the old
            // password again.
            lisi.raw.put("password", old);
        }
    }
}
