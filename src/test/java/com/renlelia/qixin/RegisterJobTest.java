package com.renlelia.qixin;

import android.app.Activity;
import android.widget.EditText;

import com.renlelia.qixin.ui.account.AccountInputAuthCodeActivity;
import com.renlelia.qixin.ui.account.AccountInputPhoneActivity;
import com.renlelia.qixin.ui.account.AccountLoginConnectActivity;
import com.renlelia.qixin.ui.account.AccountPersonInfoActivity;
import com.renlelia.qixin.ui.account.AccountSetPasswordActivity;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Register a new account from the login screen: phone, auth code (a wrong one is refused), name, password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

    @Test
    public void registerNewAccountWithPhoneCodeNameAndPassword() throws Exception {
        final String phone = "13900000021";
        ProgramStart ps = new ProgramStart();
        // Each step returns the activity now on top; each following wait starts from it, so top
        // must be reassigned after every transition.
        Activity top = Steps.toLoginScreen(ps);
        top.getWindow().getDecorView().findViewById(R.id.register_text).performClick();
        top = Steps.untilScreen(ps, top, AccountInputPhoneActivity.class, 5000);

        ((EditText) top.findViewById(R.id.input_phone_num)).setText(phone);
        top.findViewById(R.id.next_step).performClick();
        // the number is not registered yet: the sheet offers to verify it by SMS
        top = Steps.until(ps, top, 10000, new Steps.Cond() {
            public boolean holds(Activity a) {
                return org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                        && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Steps.clickSheetRow(0);
        top = Steps.untilScreen(ps, top, AccountInputAuthCodeActivity.class, 5000);

        // authCodes maps a phone number to an array whose first element is the code sent; the key
        // appears only after the app has requested a code.
        final Store store = ps.server.store;
        top = Steps.until(ps, top, 10000, new Steps.Cond() {
            public boolean holds(Activity a) {
                return store.authCodes.containsKey(phone);
            }
        });
        String code = store.authCodes.get(phone)[0];
        // The wrong code is the right one plus one, wrapped to four digits: "1234" gives "1235",
        // and "9999" gives (10000 % 10000) formatted as "0000", so it never equals a four-digit
        // code.
        String wrong = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);

        // a wrong code is refused with the invalid-code message and the screen stays
        EditText codeInput = (EditText) top.findViewById(R.id.input_auth_code);
        codeInput.setText(wrong);
        top.findViewById(R.id.submit_btn).performClick();
        final String invalid = RuntimeEnvironment.getApplication().getString(R.string.str_invalidverifycode);
        top = Steps.until(ps, top, 10000, new Steps.Cond() {
            public boolean holds(Activity a) {
                return invalid.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The toast alone does not prove the screen stayed, so the top activity's type is checked
        // too.
        assertTrue(top instanceof AccountInputAuthCodeActivity);

        // codeInput still belongs to the auth-code screen, because the refusal did not change top.
        codeInput.setText(code);
        top.findViewById(R.id.submit_btn).performClick();
        top = Steps.untilScreen(ps, top, AccountPersonInfoActivity.class, 10000);
        ((EditText) top.findViewById(R.id.input_nickname)).setText("赵六");
        top.findViewById(R.id.next_step).performClick();
        top = Steps.untilScreen(ps, top, AccountSetPasswordActivity.class, 5000);
        ((EditText) top.findViewById(R.id.input_auth_code)).setText("zl654321");
        top.findViewById(R.id.submit_btn).performClick();
        top = Steps.untilScreen(ps, top, AccountLoginConnectActivity.class, 10000);

        // The user is looked up by phone number, which the server keys the new account under.
        Store.User u = store.user(phone);
        assertNotNull(u);
        assertEquals("赵六", u.name);
        assertEquals("zl654321", u.password);

        // after a registration the login goes on to the recommend-friends screen; with no phone
        // contacts it says so, and skip leads to the main screen
        top = Steps.untilScreen(ps, top, com.renlelia.qixin.ui.RecommendFriendActivity.class, 30000);
        // A final copy is needed so the anonymous condition can read this screen while top is
        // reassigned.
        final Activity recommend = top;
        top = Steps.until(ps, top, 10000, new Steps.Cond() {
            public boolean holds(Activity a) {
                return recommend.findViewById(R.id.not_localcontact_layout).getVisibility() == android.view.View.VISIBLE;
            }
        });
        recommend.findViewById(R.id.skip).performClick();
        Steps.untilScreen(ps, top, com.renlelia.qixin.ui.MainActivity.class, 10000);
    }
}
