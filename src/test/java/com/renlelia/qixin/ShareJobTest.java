/*
 * Opens the recommend screen from the drawer, taps the WeChat share button and inspects the next
 * started intent. It must be a chooser wrapping an ACTION_SEND whose text starts with the default
 * share content and whose subject is the app name.
 */
package com.renlelia.qixin;

import android.content.Intent;

import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.RecommendActivity;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Recommend the app from the drawer; sharing to WeChat hands the share text and link to the share stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

    @Test
    public void sharingToWeChatReachesTheShareSheetWithTheContent() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        Ui.drawer(main).onMenuItemClick(R.id.share_app);
        RecommendActivity recommend = AppSession.await(RecommendActivity.class, 10000);
        recommend.findViewById(R.id.share_weixin_button).performClick();
        Intent chooser = Ui.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The wrapped send intent is in the chooser's EXTRA_INTENT; its text is also the assertion
        // message, so a mismatch shows what was sent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT),
                send.getStringExtra(Intent.EXTRA_TEXT).startsWith(recommend.getString(R.string.share_content_default)));
        assertEquals(recommend.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
