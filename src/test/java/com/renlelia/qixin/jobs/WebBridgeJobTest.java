/*
 * Drives WebViewActivity's JavaScript bridge from the test side, without running any page script.
 * open starts the screen with a url extra and keeps its JeWebView. call builds the JSON message a
 * page would post, invokes postMessage on the object registered as WebViewJavascriptBridgeNative,
 * drains the main looper and returns the last script the view evaluated. answer takes the argument
 * of the _handleMessageFromNative call in that script, checks its responseId and returns
 * responseData. Tests chain the two per handler, and some play the outside side first: location
 * provider, camera, gallery or picker dialog.
 */
package com.renlelia.qixin.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlelia.qixin.browser.JeWebView;
import com.renlelia.qixin.screens.MediaScreensTest;
import com.renlelia.qixin.ui.SimpleWebViewActivity;
import com.renlelia.qixin.ui.WebViewActivity;
import com.renlelia.xyjt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web page's bridge: a page call through the app's JeWebView reaches the web screen's
 * handler and the answer goes back to the page's callback. The screen is never closed (closing
 * it ends the process).
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeJobTest {

    /**
     * A fresh screen per test, opened in open and never finished.
     */
    private WebViewActivity screen;
    /**
     * The view whose registered interface call uses and whose evaluated scripts answer reads;
     * reassigned when a test switches screens.
     */
    private JeWebView web;

    @Before
    public void open() {
        // The screen loads the page named by the url extra.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        i.putExtra("url", "https://127.0.0.1/app/index.html");
        // setup runs the activity through create, start and resume, so its views and bridge exist
        // before any call.
        screen = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
        web = (JeWebView) screen.findViewById(R.id.webview);
    }

    /** What the page's bridge script posts for callHandler(name, data, callback). */
    private String call(String handler, String data, String callbackId) throws Exception {
        // An ordered JSONObject keeps the keys in insertion order, as a page script writes them.
        JSONObject m = new JSONObject(true);
        m.put("handlerName", handler);
        m.put("data", data);
        // Calls whose effect is checked on the screen pass a null callbackId and ignore any reply.
        m.put("callbackId", callbackId);
        ShadowWebView shadow = shadowOf(web);
        // The object the screen added with addJavascriptInterface under the bridge's name; null
        // means the bridge was never installed.
        Object side = shadow.getJavascriptInterface("WebViewJavascriptBridgeNative");
        assertNotNull("bridge not on the page", side);
        // Reached by reflection, since only its runtime class is known here.
        Method post = side.getClass().getMethod("postMessage", String.class);
        post.invoke(side, m.toJSONString());
        // Handler work posted to the main thread runs before the reply script is read.
        shadowOf(Looper.getMainLooper()).idle();
        // If a handler has not answered yet, this is still the previous script; the location test
        // guards against that by comparing with an earlier value.
        return shadow.getLastEvaluatedJavascript();
    }

    /** The responseData the native side hands back to the page for callbackId. */
    private static String answer(String script, String callbackId) {
        assertNotNull(script);
        assertTrue(script, script.contains("_handleMessageFromNative"));
        // Cuts from just after the first '(' following the function name to the last ')' in the
        // script, leaving the quoted JSON string literal that was passed.
        String quoted = script.substring(script.indexOf('(', script.indexOf("_handleMessageFromNative")) + 1,
                script.lastIndexOf(')'));
        // Wrapping the literal in brackets makes a JSON array of one string, so fastjson undoes
        // its escapes; that string is then parsed as the response object. For example
        // "{\"responseId\":\"cb_1\"}" becomes ["{\"responseId\":\"cb_1\"}"], whose first element
        // parses to an object with responseId cb_1.
        JSONObject response = JSON.parseObject(JSON.parseObject("[" + quoted + "]", String[].class)[0]);
        assertEquals(callbackId, response.getString("responseId"));
        return response.getString("responseData");
    }

    @Test
    public void pageCallsReachScreenAndAnswersComeBack() throws Exception {
        // The apiList reply is a JSON array whose first object names the platform and lists the
        // handler names the page may call.
        String api = answer(call("apiList", "{}", "cb_1"), "cb_1");
        JSONObject info = JSON.parseArray(api).getJSONObject(0);
        assertEquals("Android", info.getString("plat"));
        assertTrue(api, info.getJSONArray("apilist").contains("getLocation"));

        // No callback: the change is checked on the title view instead of a reply.
        call("setWebTitle", "{\"title\":\"报销单\"}", null);
        assertEquals("报销单", ((TextView) screen.findViewById(R.id.titleText)).getText().toString());
    }

    @Test
    public void getLocationAnswersWithTheDevicesFix() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted so the handler goes on to ask for a fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager slm = shadowOf(lm);
        slm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The last script before the fix arrives, so a reply sent only after the fix can be told
        // apart from it.
        String before = call("getLocation", "{}", "cb_loc");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        // Delivers the fix to the listeners registered with the shadowed LocationManager; idling
        // the looper next lets the handler send its reply.
        slm.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue("no answer after the fix", script != null && !script.equals(before));
        JSONObject at = JSON.parseArray(answer(script, "cb_loc")).getJSONObject(0);
        // bd09ll moves a Shanghai fix by under 0.02 degrees
        assertEquals(121.4737, Double.parseDouble(at.getString("longitude")), 0.02);
        assertEquals(31.2304, Double.parseDouble(at.getString("latitude")), 0.02);
        // The exact input longitude must not come back, showing the coordinates were converted
        // rather than passed through.
        assertTrue(Double.parseDouble(at.getString("longitude")) != 121.4737);
    }
    @Test
    public void aPickedAfternoonTimeComesBackAsIs() throws Exception {
        // The picker opens on the given default, so confirming it without any change should reply
        // with that value unchanged.
        call("openDate", "{\"format\":\"HH:mm\",\"type\":\"time\",\"default\":\"15:30\"}", "cb_time");
        // The latest dialog is the picker the openDate call just opened.
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("15:30", answer(shadowOf(web).getLastEvaluatedJavascript(), "cb_time"));
    }

    @Test
    public void aTakenOrPickedPictureGoesBackToThePage() throws Exception {
        // The media store answers the uri conversion the camera intent asks for when the screen
        // starts it.
        Robolectric.buildContentProvider(MediaScreensTest.DeviceMediaStore.class).create(MediaStore.AUTHORITY);
        call("openCamera", "{}", "cb_cam");
        // The screen started the capture for a result; the test answers as the camera would.
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // No result data: the reply comes from the file the screen asked the camera to write, not
        // from the result.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        // the file the camera was asked to write
        String photo = answer(shadowOf(web).getLastEvaluatedJavascript(), "cb_cam");
        assertTrue(photo, photo.startsWith("file:") && photo.endsWith(".jpg"));

        call("openAlbum", "{}", "cb_album");
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The gallery hands back a content uri, which the page must get back unchanged.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("content://media/external/images/media/7",
                answer(shadowOf(web).getLastEvaluatedJavascript(), "cb_album"));
    }

    @Test
    public void aBarColorGivenInShortFormOrNotAtAllLeavesTheBarAsItIs() throws Exception {
        Toolbar bar = toolbar(screen);
        // A six-digit colour is applied fully opaque: #336699 becomes 0xFF336699.
        call("setBarColor", "{\"color\":\"#336699\"}", null);
        assertEquals(0xFF336699, ((ColorDrawable) bar.getBackground()).getColor());
        // The three-digit form, a call without a colour and the differently named setBar handler
        // all leave the bar at #336699.
        call("setBarColor", "{\"color\":\"#fff\"}", null);
        call("setBarColor", "{}", null);
        call("setBar", "{\"color\":\"#fff\"}", null);
        assertEquals(0xFF336699, ((ColorDrawable) bar.getBackground()).getColor());

        // the agreement and password pages' screen answers the same call
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SimpleWebViewActivity.class);
        i.putExtra("url", "https://127.0.0.1/pages/agreement.html");
        SimpleWebViewActivity simple = Robolectric.buildActivity(SimpleWebViewActivity.class, i).setup().get();
        // Rebinding web makes call post to the second screen's bridge.
        web = (JeWebView) simple.findViewById(R.id.webview);
        bar = toolbar(simple);
        call("setBarColor", "{\"color\":\"#336699\"}", null);
        call("setBarColor", "{\"color\":\"#fff\"}", null);
        call("setBarColor", "{}", null);
        assertEquals(0xFF336699, ((ColorDrawable) bar.getBackground()).getColor());
    }

    /** The action bar's Toolbar, which holds the screen's title bar. */
    private static Toolbar toolbar(Activity screen) {
        // Walks up the parent chain from the title text to its first Toolbar ancestor.
        android.view.ViewParent bar = screen.findViewById(R.id.titleText).getParent();
        while (!(bar instanceof Toolbar)) {
            bar = bar.getParent();
        }
        return (Toolbar) bar;
    }
}
