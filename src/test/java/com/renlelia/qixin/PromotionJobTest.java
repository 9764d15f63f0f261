/*
 * Logs in and opens the cooperation platform from the drawer menu. It waits up to 15 seconds for
 * the list to hold exactly three promotions, then checks the second row's title. Finally it checks
 * that the row's button opens a web page whose url extra is the server's promotion page for id p2.
 */
package com.renlelia.qixin;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renlelia.qixin.ui.CooperationPlatformActivity;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.WebViewActivity;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The cooperation platform lists the server's promotions; a promotion's button opens its page. */
@RunWith(RobolectricTestRunner.class)
public class PromotionJobTest {

    @Test
    public void promotionsAreListedAndOpenTheirPage() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        Ui.drawer(main).onMenuItemClick(R.id.promotion_platform);
        final CooperationPlatformActivity platform = AppSession.await(CooperationPlatformActivity.class, 10000);
        Steps.until(AppSession.current(), platform, 15000, new Steps.Cond() {
            public boolean holds(android.app.Activity top) {
                ListView l = (ListView) platform.findViewById(R.id.promotion_listview);
                // The adapter can still be null right after the screen opens, so it is checked
                // before its count.
                return l.getAdapter() != null && l.getAdapter().getCount() == 3;
            }
        });
        ListView list = (ListView) platform.findViewById(R.id.promotion_listview);
        // getView with a null convertView builds row 1 afresh from the adapter, so the check does
        // not depend on the list having laid out its children.
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("视频会议", ((TextView) second.findViewById(R.id.promotion_text)).getText().toString());
        // The screen count taken before the click is handed to awaitAny, so only a screen opened
        // by this click can satisfy the wait.
        int from = AppSession.current().screens.size();
        second.findViewById(R.id.promotion_button).performClick();
        WebViewActivity page = (WebViewActivity) AppSession.awaitAny(from, 10000, WebViewActivity.class);
        assertEquals(AppSession.current().server.baseUrl() + "/pages/promotion.html?id=p2",
                page.getIntent().getStringExtra("url"));
    }
}
