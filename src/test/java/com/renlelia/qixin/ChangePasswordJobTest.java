/*
 * Tests the password-change entry on the user's own card. The more-menu row must open the web view
 * screen on the server's modifyPwd page, and that page's form must change the password so that a
 * fresh start logs in with the new one. submitForm and fetch act as the browser: they read the
 * page and send the fields back as a GET query. moreMenuRow and rowWithText find a popup row by
 * its label and are also used by other tests. The second test hides the entry by setting a client
 * config property.
 */
package com.renlelia.qixin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.MyNameCardActivity;
import com.renlelia.qixin.ui.WebViewActivity;
import com.renlelia.qixin.ui.account.AccountDirectLoginActivity;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Change the password while logged in: own card → more → the server's password page, whose form changes it. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordJobTest {

    @Test
    public void ownCardMoreOpensTheServersPasswordPageWhichChangesIt() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        Activity card = openOwnCard(main);
        View row = moreMenuRow(card, card.getString(R.string.modifying_pwd_title));
        row.performClick();
        WebViewActivity web = AppSession.await(WebViewActivity.class, 10000);
        String url = web.getIntent().getStringExtra("url");
        // The expected URL is the server's base address plus the fixed page path, so any other way
        // the app builds it fails here.
        assertEquals(AppSession.current().server.baseUrlSafe() + "/pages/modifyPwd.html", url);
        // the page shows in the app's own web view
        android.webkit.WebView view = (android.webkit.WebView) web.findViewById(R.id.webview);
        // Robolectric's shadow records the last URL the web view loaded, which shows the page
        // really went into the app's own view.
        assertEquals(url, org.robolectric.Shadows.shadowOf(view).getLastLoadedUrl());
        // the form sent with the old and new password changes it: the next start logs in with the new one
        standin.server.Store.User zs = AppSession.current().server.store.user("zhangsan");
        // The finally block puts zs123456 back in both the user object and its raw map, because
        // later logins in other tests use that password.
        try {
            assertTrue(submitForm(url, "account", "zhangsan", "oldPassword", "zs123456", "password", "zs654321").contains("密码已修改"));
            // A new main intent starts the app again, and the login with the new password must get
            // past the login screen.
            AppSession.start(new Intent(Intent.ACTION_MAIN));
            AppSession.submitLogin(AppSession.await(AccountDirectLoginActivity.class, 10000), "zhangsan", "zs654321");
        } finally {
            zs.password = "zs123456";
            zs.raw.put("password", "zs123456");
        }
    }

    /** The browser's part: fills the page's form (field, value, ...) and sends it back as the form does (GET); returns the answer. */
    static String submitForm(String page, String... fields) throws Exception {
        String form = fetch(page);
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            // Each field name must appear in the form as name='...', so the query only uses fields
            // the page really has. The form text is the failure message.
            assertTrue(form, form.contains("name='" + fields[i] + "'"));
            // Fields come in name and value pairs. For example, account, zhangsan, oldPassword,
            // zs123456 gives ?account=zhangsan&oldPassword=zs123456, with values URL-encoded. An
            // odd count throws at fields[i + 1].
            query.append(i == 0 ? "?" : "&").append(fields[i]).append('=').append(java.net.URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        return fetch(page + query);
    }

    static String fetch(String url) throws Exception {
        java.io.InputStream in = new java.net.URL(url).openStream();
        try {
            // The \A delimiter makes Scanner return the whole stream as one token. An empty body
            // throws NoSuchElementException.
            return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    @Test
    public void passwordEntryIsHiddenWhenTheServerDisablesIt() throws Exception {
        MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        // The property is set before the card is opened, so its more menu is built after the
        // change.
        ConfigUtils.setProperty(main, "client.modify.pwd.enabled", "false");
        Activity card = openOwnCard(main);
        assertNull(moreMenuRow(card, card.getString(R.string.modifying_pwd_title)));
    }

    static Activity openOwnCard(MainActivity main) throws Exception {
        MainSteps.drawerItem(main, R.id.nav_header_layout);
        return AppSession.await(MyNameCardActivity.class, 10000);
    }

    /** Taps "more" on the card's title bar and returns the popup row with this text (null if none). */
    static View moreMenuRow(Activity card, String text) {
        View more = card.findViewById(R.id.tab_more);
        MainSteps.tap(more);
        // Takes the most recent popup the application has shown, which is the one the tap on more
        // just opened.
        PopupWindow popup = org.robolectric.Shadows.shadowOf(card.getApplication()).getLatestPopupWindow();
        return rowWithText(popup.getContentView(), text);
    }

    /**
     * Depth-first search for a clickable ViewGroup whose TextView, as Steps.find returns it, has
     * exactly this text. A group that does not match is still searched inside before its siblings.
     * Null means no row matched.
     */
    static View rowWithText(View v, String text) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                if (c instanceof ViewGroup && c.hasOnClickListeners()) {
                    TextView t = Steps.find(c, TextView.class);
                    if (t != null && text.contentEquals(t.getText())) {
                        return c;
                    }
                }
                View r = rowWithText(c, text);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
