// Stand-in for JsBridge's com.github.lzyzsd.jsbridge.BridgeWebView: a WebView whose pages can
// call the handlers registered here. Each loaded page gets window.WebViewJavascriptBridge with
// callHandler(name, data, callback), send(data, callback), registerHandler and init (and the
// document event "WebViewJavascriptBridgeReady"); a call reaches the Java side as a JSON message
// through a JavaScript interface, runs the named handler (or the default handler) on the main
// thread, and the handler's CallBackFunction answer goes back to the page's callback with
// evaluateJavascript.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    /** Name of the JavaScript interface the page's bridge script posts its messages to. */
    public static final String INTERFACE_NAME = "WebViewJavascriptBridgeNative";

    static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var callbacks={},seq=0,messageHandler=null,handlers={};"
            + "function send(name,data,cb){"
            + "var m={};if(name){m.handlerName=name;}"
            + "if(data!==undefined&&data!==null){m.data=(typeof data==='string')?data:JSON.stringify(data);}"
            + "if(cb){var id='cb_'+(++seq)+'_'+new Date().getTime();callbacks[id]=cb;m.callbackId=id;}"
            + "window." + INTERFACE_NAME + ".postMessage(JSON.stringify(m));}"
            + "window.WebViewJavascriptBridge={"
            + "init:function(h){messageHandler=h;},"
            + "send:function(data,cb){send(null,data,cb);},"
            + "callHandler:function(name,data,cb){send(name,data,cb);},"
            + "registerHandler:function(name,h){handlers[name]=h;},"
            + "_handleMessageFromNative:function(json){var m=JSON.parse(json);"
            + "if(m.responseId){var cb=callbacks[m.responseId];delete callbacks[m.responseId];if(cb){cb(m.responseData);}}}"
            + "};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);"
            + "})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // Page messages arrive here through a JavaScript interface, while JsBridge itself receives
        // them by intercepting the URLs its page script loads in the WebViewClient.
        addJavascriptInterface(new NativeSide(), INTERFACE_NAME);
        setWebViewClient(generateBridgeWebViewClient());
    }

    protected BridgeWebViewClient generateBridgeWebViewClient() {
        return new BridgeWebViewClient(this);
    }

    /**
     * Only the page can start calls here: unlike JsBridge's BridgeWebView, this stub has no
     * Java-side callHandler or send, so handlers the page registers with registerHandler, or a
     * handler it passes to init, are never called.
     */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handlerName != null && handler != null) {
            synchronized (handlers) {
                handlers.put(handlerName, handler);
            }
        }
    }

    public void unregisterHandler(String handlerName) {
        synchronized (handlers) {
            handlers.remove(handlerName);
        }
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** Puts the bridge script into the current page (BridgeWebViewClient does it on each load). */
    void injectBridge() {
        runScript(BRIDGE_JS);
    }

    private void runScript(String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(script, null);
        } else {
            loadUrl("javascript:" + script);
        }
    }

    /** Runs one message from the page: {handlerName?, data?, callbackId?}. Main thread. */
    void dispatch(String messageJson) {
        final JSONObject message;
        try {
            message = new JSONObject(messageJson);
        } catch (JSONException e) {
            return;
        }
        String name = message.optString("handlerName", null);
        String data = message.isNull("data") ? null : message.optString("data", null);
        final String callbackId = message.isNull("callbackId") ? null : message.optString("callbackId", null);
        BridgeHandler handler = null;
        if (name != null) {
            synchronized (handlers) {
                handler = handlers.get(name);
            }
        }
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler == null) {
            return;
        }
        CallBackFunction function = new CallBackFunction() {
            @Override
            public void onCallBack(final String answer) {
                if (callbackId == null) {
                    return;
                }
                Runnable respond = new Runnable() {
                    @Override
                    public void run() {
                        JSONObject response = new JSONObject();
                        try {
                            response.put("responseId", callbackId);
                            response.put("responseData", answer == null ? JSONObject.NULL : answer);
                        } catch (JSONException e) {
                            return;
                        }
                        runScript("window.WebViewJavascriptBridge&&window.WebViewJavascriptBridge._handleMessageFromNative("
                                + JSONObject.quote(response.toString()) + ");");
                    }
                };
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    respond.run();
                } else {
                    mainHandler.post(respond);
                }
            }
        };
        handler.handler(data, function);
    }

    /** The page's side posts here (on the WebView's JavaScript thread). */
    public final class NativeSide {

        @JavascriptInterface
        public void postMessage(final String messageJson) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(messageJson);
                }
            });
        }
    }
}
