/*
 * Logs in, then opens the drawer's help and new-features items and the about row in settings. Each
 * time it waits for a new WebViewActivity and checks the URL its WebView loaded. The help URL is
 * compared with baseUrl, and the other two with baseUrlSafe.
 */
package com.renlelia.qixin;

import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.SettingActivity;
import com.renlelia.qixin.ui.WebViewActivity;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's help page (link from the server), its new-features page and the about page in settings open in the app's browser. */
@RunWith(RobolectricTestRunner.class)
public class BrowserJobTest {

    /**
     * Reads the last URL the shadowed WebView was asked to load; no page is fetched.
     */
    private static String loaded(WebViewActivity w) {
        return shadowOf((android.webkit.WebView) w.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void helpNewFeaturesAndAboutPagesOpenInTheBrowser() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        String base = AppSession.current().server.baseUrlSafe();
        // The screen count is taken before each tap, so awaitAny skips a browser screen opened by
        // an earlier step that is still open.
        int from = AppSession.current().screens.size();
        Ui.drawer(main).onMenuItemClick(R.id.app_help);
        WebViewActivity help = (WebViewActivity) AppSession.awaitAny(from, 15000, WebViewActivity.class);
        // the link the server hands out for ext.help.page / systemHelpPage
        assertEquals(AppSession.current().server.baseUrl() + "/pages/help.html", loaded(help));

        from = AppSession.current().screens.size();
        Ui.drawer(main).onMenuItemClick(R.id.new_feature);
        WebViewActivity features = (WebViewActivity) AppSession.awaitAny(from, 10000, WebViewActivity.class);
        assertEquals(base + "/pages/newFeatures.html", loaded(features));

        Ui.drawer(main).onMenuItemClick(R.id.system_setting);
        // await searches from index 0, which is enough here because only one SettingActivity is
        // opened.
        SettingActivity settings = AppSession.await(SettingActivity.class, 10000);
        // The count is taken after settings is open, so only the about page's browser screen can
        // match.
        from = AppSession.current().screens.size();
        Ui.row(settings, R.id.setting_recyclerview, R.id.about_us).performClick();
        WebViewActivity about = (WebViewActivity) AppSession.awaitAny(from, 10000, WebViewActivity.class);
        assertEquals(base + "/pages/about.html", loaded(about));
    }
}
