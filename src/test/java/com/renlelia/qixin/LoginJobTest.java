package com.renlelia.qixin;

import com.renlelia.qixin.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Test
    public void logsInWithAccountAndPasswordToTheMainScreen() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        assertNotNull(main);
    }
}
