/*
 * Opens the phone-rebinding screen the way a user reaches it, from the own profile after logging
 * in, and checks that it shows its views.
 */
package com.renlelia.qixin.screens;


import com.renlelia.qixin.AppSession;
import com.renlelia.qixin.ui.EditMyProfileActivity;
import com.renlelia.qixin.ui.ReBindAuthPhoneActivity;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.renlelia.qixin.screens.Screens.assertShows;
import static com.renlelia.qixin.screens.Screens.tapTo;

/** Part 11 (account): each screen opens from its starter and shows its views. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Test
    public void reBindAuthPhoneFromMyProfile() throws Exception {
        EditMyProfileActivity edit = ContactScreensTest.myProfile(AppSession.loginAs("zhangsan", "zs123456"));
        // The authorised-phone row of the profile opens the rebinding screen.
        ReBindAuthPhoneActivity rebind = tapTo(edit.findViewById(R.id.authphone_text), ReBindAuthPhoneActivity.class);
        assertShows(rebind, R.id.phonenum_text, R.id.change_phonenum);
    }
}
