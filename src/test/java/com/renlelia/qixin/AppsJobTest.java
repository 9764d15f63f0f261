/*
 * Robolectric tests that log in through AppSession, switch the main pager to the Apps tab and tap
 * an app tile. They then check the WebViewActivity that opens. appsTab waits until the grid lists
 * two apps. post plays the page's part of the JavaScript bridge: it calls the registered native
 * object and returns the script the app evaluated in reply. The second test also restarts and logs
 * in again, to see whether the app's new mark is still cleared.
 */
package com.renlelia.qixin;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.WebViewActivity;
import com.renlelia.qixin.ui.account.AccountDirectLoginActivity;
import com.renlelia.xyjt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Apps tab lists the team's apps from the server; a web app opens with the user's identity and its bridge calls are answered. */
@RunWith(RobolectricTestRunner.class)
public class AppsJobTest {

    /**
     * The first tile must read "办公审批". Tapping it must load the page URL built from the server's
     * base URL, with app=oa and the user's identify value as query parameters.
     */
    @Test
    public void appListOpensWebAppWhoseBridgeCallsAreAnswered() throws Exception {
        GridView grid = appsTab(AppSession.loginAs("zhangsan", "zs123456"));
        ListAdapter apps = grid.getAdapter();
        android.view.View first = apps.getView(0, null, grid);
        assertTrue(Ui.find(first, "办公审批"));
        // The screen count is taken before the tap, so awaitAny only accepts a WebViewActivity
        // opened by this tap.
        int from = AppSession.current().screens.size();
        grid.performItemClick(first, 0, apps.getItemId(0));
        WebViewActivity web = (WebViewActivity) AppSession.awaitAny(from, 10000, WebViewActivity.class);
        ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.webview));
        assertEquals(AppSession.current().server.baseUrl()
                + "/pages/webapp.html?app=oa&userIdentify=standin-user-identify", page.getLastLoadedUrl());

        // the page's script: callHandler('setWebTitle', {title}) and callHandler('apiList', {}, cb)
        post(page, "setWebTitle", "{\"title\":\"办公审批\"}", null);
        // setWebTitle is posted with a null callbackId and must change the title bar text.
        assertEquals("办公审批", ((TextView) web.findViewById(R.id.titleText)).getText().toString());
        // apiList carries callbackId cb_1, so the app's reply must be a _handleMessageFromNative
        // script that contains cb_1 and lists openUrl.
        String answer = post(page, "apiList", "{}", "cb_1");
        // The answer is passed as the assertion message, so a failure prints the script itself.
        assertTrue(answer, answer.contains("_handleMessageFromNative") && answer.contains("cb_1")
                && answer.contains("openUrl"));
    }

    @Test
    public void openingANewAppClearsItsNewMarkAtOnceAndForTheNextLogin() throws Exception {
        GridView grid = appsTab(AppSession.loginAs("lisi", "ls123456"));
        // getChildAt reads the view the grid actually shows, unlike adapter.getView, which builds
        // a new one.
        android.view.View oa = ((GridView) RoomJobTest.laidOut(grid)).getChildAt(0);
        assertEquals(android.view.View.VISIBLE, oa.findViewById(R.id.app_new_tip).getVisibility());
        int from = AppSession.current().screens.size();
        grid.performItemClick(oa, 0, 0);
        WebViewActivity web = (WebViewActivity) AppSession.awaitAny(from, 10000, WebViewActivity.class);

        // back on the tab, the opened app's tip is gone
        MainSteps.tap(web.findViewById(R.id.tab_back));
        // Tapping back must finish the browser screen.
        assertTrue(web.isFinishing());
        // The grid is laid out again, so its first child reflects the adapter data after the app
        // was opened.
        assertEquals(android.view.View.GONE, ((GridView) RoomJobTest.laidOut(grid)).getChildAt(0)
                .findViewById(R.id.app_new_tip).getVisibility());

        // the next start and login: the server's list no longer marks it new
        AppSession.start(new android.content.Intent(android.content.Intent.ACTION_MAIN));
        // On this restart the login screen is awaited directly, with no wizard step.
        MainActivity main = AppSession.submitLogin(AppSession.await(AccountDirectLoginActivity.class, 10000), "lisi", "ls123456");
        final GridView again = appsTab(main);
        Steps.until(AppSession.current(), main, 15000, new Steps.Cond() {
            public boolean holds(Activity top) {
                // Each check builds a fresh item view from the adapter, because the list arrives
                // from the server some time after login.
                return again.getAdapter().getView(0, null, again).findViewById(R.id.app_new_tip).getVisibility()
                        == android.view.View.GONE;
            }
        });
    }

    /** The main screen's Apps tab, once it lists the team's two apps. */
    private static GridView appsTab(MainActivity main) throws Exception {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        // The grid lives on pager page 3, which was selected just above.
        final GridView grid = (GridView) main.findViewById(R.id.apps_grid);
        Steps.until(AppSession.current(), main, 15000, new Steps.Cond() {
            public boolean holds(Activity top) {
                // Both a set adapter and exactly two items are required; the tests' position-0
                // taps depend on that list.
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
            }
        });
        return grid;
    }

    private static String post(ShadowWebView page, String handler, String data, String callbackId) throws Exception {
        // fastjson's ordered JSONObject keeps the keys in insertion order. data is put as a JSON
        // string, not as a nested object.
        JSONObject m = new JSONObject(true);
        m.put("handlerName", handler);
        m.put("data", data);
        m.put("callbackId", callbackId);
        // The object the app registered under the bridge name is looked up, and its postMessage is
        // called by reflection with the message text.
        Object bridge = page.getJavascriptInterface("WebViewJavascriptBridgeNative");
        bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, m.toJSONString());
        // Idling the main looper runs the app's queued handling, so the reply has been evaluated
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return page.getLastEvaluatedJavascript();
    }
}
