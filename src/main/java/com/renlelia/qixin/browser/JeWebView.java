/*
 * A WebView with a JavaScript bridge: each named message from page scripts has its JSON data
 * parsed into a string map and is handed, together with its name and reply callback, to the
 * JeWebViewController set on the view. Each constructor installs its own page client, chrome
 * client and download listener, then applies the default settings, then registers the bridge
 * handlers. The controller is the one piece of shared state: the bridge handlers and both update
 * overloads read it directly. setJeWebViewController must therefore be called before the page
 * loads, sends messages or reports progress. destroy tears the view down in a fixed order before
 * the platform destroy.
 */
package com.renlelia.qixin.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.renlelia.qixin.utils.VersionUtils;

import java.util.Map;

/**
 * 带 JS 桥接的 webView<br>
 * 在该类中实现:
 * <ul>
 *     <li>注册 JS 调用的处理方法</li>
 *     <li>将调用转交给 webView 控制器</li>
 * </ul>
 */
public class JeWebView extends BridgeWebView{
    /**
     * Log tag for all messages from this class; it is the class's simple name, "JeWebView".
     */
    static final String TAG = JeWebView.class.getSimpleName();

    /** 标示当前 webView 打开方式 */
    public int mAction;
    /** webView 控制器 */
    private JeWebViewController webviewController = null;
    /** 自定以 TitleBar 标示 */
    private boolean issCustomTitle;
    private Context mContext;

    /**
     * Built once per instance in every constructor. The two clients receive this view and the
     * download listener receives the context.
     */
    private JeWebViewClient webViewClient;
    private JeWebChromeClient webChromeClient;
    private JeDownloadListener downloadListener;

    public JeWebView(Context context) {
        super(context);
        mContext = context;

        // The clients must exist before initWebView runs, because it passes these fields to the
        // platform setters. Creating them afterwards would install null.
        webViewClient = new JeWebViewClient(this);
        webChromeClient = new JeWebChromeClient(this);
        downloadListener = new JeDownloadListener(mContext);

        // Fixed order: listeners first, then settings, then bridge handlers.
        initWebView();
        initWebSettings();
        initHandler();
    }

    /**
     * Same sequence as the single-argument constructor. A change to one constructor has to be
     * copied to the other two.
     */
    public JeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        webViewClient = new JeWebViewClient(this);
        webChromeClient = new JeWebChromeClient(this);
        downloadListener = new JeDownloadListener(mContext);

        initWebView();
        initWebSettings();
        initHandler();
    }

    /**
     * Same sequence again, for the style-attribute constructor.
     */
    public JeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        webViewClient = new JeWebViewClient(this);
        webChromeClient = new JeWebChromeClient(this);
        downloadListener = new JeDownloadListener(mContext);

        initWebView();
        initWebSettings();
        initHandler();
    }

    /**
     * Registers one handler per message name. Apart from "mainbarRe" and "mainbar", every handler
     * parses data as a JSON object with string values and calls onHandleMessage with its own name
     * string, so the controller dispatches on that string and decides whether and how to answer
     * through function. A new message needs a handler here and a matching name in the controller.
     */
    private void initHandler(){

        // Messages sent without a name that matches a registered handler go to this default
        // handler and never reach the controller.
        this.setDefaultHandler(new DefaultHandler());

        registerHandler("makeCallToNumber", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The TypeReference keeps the generic Map<String,String> type for fastjson. For
                // example, data {"callNumber":"123"} gives param.get("callNumber") equal to "123".
                Map<String, String> param = JSON.parseObject(data, new TypeReference<Map<String, String>>(){});
                Log.i(TAG, "makeCallToNumber:" + data);
                Log.i(TAG, "makeCallToNumber:" + param.get("callNumber"));
                // Calls the controller field directly, so a controller must be set before page
                // scripts call into the bridge.
                getJeWebViewController().onHandleMessage(param, "makeCallToNumber", function);
            }
        });
        registerHandler("sendSmsToNumber",new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Map<String, String> param = JSON.parseObject(data, new TypeReference<Map<String, String>>(){});
                Log.i(TAG, "sendSmsToNumber:" + data);
                // Reads the same "callNumber" key as makeCallToNumber; the phone number is logged
                // under that key for both messages.
                Log.i(TAG, "sendSmsToNumber:" + param.get("callNumber"));
                getJeWebViewController().onHandleMessage(param, "sendSmsToNumber", function);
            }
        });

        registerHandler("openCamera", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "openCamera:" + data);
                Map<String,String> param = JSON.parseObject(data,new TypeReference<Map<String,String>>(){});
                // Parameters go to the controller without checks here; any key lookups happen
                // inside onHandleMessage.
                getJeWebViewController().onHandleMessage(param,"openCamera",function);
            }
        });

        registerHandler("openAlbum", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Map<String,String> param = JSON.parseObject(data,new TypeReference<Map<String,String>>(){});
                getJeWebViewController().onHandleMessage(param, "openAlbum", function);
            }
        });

        registerHandler("openVideo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "openVideo:" + data);
                Map<String,String> param = JSON.parseObject(data,new TypeReference<Map<String,String>>(){});
                getJeWebViewController().onHandleMessage(param, "openVideo", function);
            }
        });

        registerHandler("exitWebApp", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "exitWebApp:" + data);
                Map<String,String> param = JSON.parseObject(data, new TypeReference<Map<String, String>>(){});
                getJeWebViewController().onHandleMessage(param, "exitWebApp", function);
            }
        });

        registerHandler("showBar",new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "showBar:" + data);
                Map<String,String> param = JSON.parseObject(data,new TypeReference<Map<String,String>>(){});
                getJeWebViewController().onHandleMessage(param, "showBar", function);
            }
        });

        registerHandler("setBarColor",new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "setBarColor:" + data);
                Map<String,String> param = JSON.parseObject(data,new TypeReference<Map<String,String>>(){});
                getJeWebViewController().onHandleMessage(param, "setBarColor", function);
            }
        });

        registerHandler("setWebTitle",new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "setWebTitle:" + data);
                Map<String,String> param = JSON.parseObject(data,new TypeReference<Map<String,String>>(){});
                getJeWebViewController().onHandleMessage(param, "setWebTitle", function);
            }
        });

        registerHandler("mainbarRe",new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
            }
        });

        registerHandler("mainbar",new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "mainbar:" + data);
            }
        });

        registerHandler("openContact",new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "openContact:" + data);
                Map<String,String> param = JSON.parseObject(data,new TypeReference<Map<String,String>>(){});
                getJeWebViewController().onHandleMessage(param, "openContact", function);
            }
        });

        registerHandler("openContactItem",new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "openContactItem:" + data);
                Map<String,String> param = JSON.parseObject(data,new TypeReference<Map<String,String>>(){});
                getJeWebViewController().onHandleMessage(param, "openContactItem", function);
            }
        });

        registerHandler("openDate",new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "openDate:" + data);
                Map<String,String> param = JSON.parseObject(data,new TypeReference<Map<String,String>>(){});
                getJeWebViewController().onHandleMessage(param, "openDate", function);
            }
        });

        registerHandler("openUrl",new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "openUrl:" + data);
                Map<String,String> param = JSON.parseObject(data,new TypeReference<Map<String,String>>(){});
                getJeWebViewController().onHandleMessage(param, "openUrl", function);
            }
        });

        registerHandler("openMail",new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "openMail:" + data);
                Map<String,String> param = JSON.parseObject(data,new TypeReference<Map<String,String>>(){});
                getJeWebViewController().onHandleMessage(param, "openMail", function);
            }
        });

        registerHandler("setGps",new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Unlike most handlers, this one and getLocation parse and forward without
                // logging.
                Map<String,String> param = JSON.parseObject(data,new TypeReference<Map<String,String>>(){});
                getJeWebViewController().onHandleMessage(param, "setGps", function);
            }
        });

        registerHandler("getLocation",new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Map<String,String> param = JSON.parseObject(data,new TypeReference<Map<String,String>>(){});
                getJeWebViewController().onHandleMessage(param, "getLocation", function);
            }
        });

        registerHandler("apiList",new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "apiList:" + data);
                Map<String,String> param = JSON.parseObject(data,new TypeReference<Map<String,String>>(){});
                getJeWebViewController().onHandleMessage(param, "apiList", function);
            }
        });

        registerHandler("webLog",new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "webLog:" + data);
                Map<String,String> param = JSON.parseObject(data,new TypeReference<Map<String,String>>(){});
                getJeWebViewController().onHandleMessage(param, "webLog", function);
            }
        });
        registerHandler("setBar",new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "setBar:" + data);
                Map<String,String> param = JSON.parseObject(data,new TypeReference<Map<String,String>>(){});
                getJeWebViewController().onHandleMessage(param, "setBar", function);
            }
        });
    }

    /***
     * 获得webViewController
     */
    public JeWebViewController getJeWebViewController() {
        // Returns null until setJeWebViewController has been called.
        return webviewController;
    }

    /**
     * 设置  webViewController
     */
    public void setJeWebViewController(JeWebViewController webviewController) {
        // Replaces the controller used by all later bridge messages and progress and title
        // updates; earlier calls are not replayed.
        this.webviewController = webviewController;
    }

    /***
     * 设置自定义titleBar
     */
    public void setCustomTitleFlag(boolean issCustomTitle) {
        // When true, update(String, String) leaves the controller's title alone, so a custom title
        // bar is not overwritten by the page title.
        this.issCustomTitle = issCustomTitle;
    }

    /**
     * 设置当前webView的action
     */
    public void setAction(int action) {
        // Stores the opening mode in the public mAction field, which callers can also read
        // directly.
        mAction = action;
    }

    /**
     * init webView, 实现部分 client 控制
     */
    private synchronized void initWebView() {
        // Installs the per-instance objects built in the constructor on the platform WebView.
        setWebViewClient(webViewClient);
        setWebChromeClient(webChromeClient);
        setDownloadListener(downloadListener);
    }

    /**
     * init webView默认属性
     */
    private synchronized void initWebSettings() {
        // Page scripts, and so the bridge, only run with JavaScript enabled. Window opening and
        // DOM storage are enabled alongside it for web pages that need them.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setDomStorageEnabled(true);
        // Wide viewport together with overview mode lays the page out at its own width and zooms
        // out to fit the screen.
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setSupportZoom(true);// 支持缩放
        // Pinch zoom stays active while the on-screen zoom buttons are hidden by the next setting.
        getSettings().setBuiltInZoomControls(true);// 设置内置的缩放控件
        getSettings().setDisplayZoomControls(false);// 隐藏原生缩放控件

        // setMediaPlaybackRequiresUserGesture exists from API 17 on, hence the version check. Once
        // it is off, media can start without a tap.
        if (VersionUtils.isJellyBeanMr1OrLater()) {
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        // Both calls need API 21. Compatibility mode lets an HTTPS page load some HTTP content,
        // and third-party cookies are turned on for this view only.
        if (VersionUtils.isLollipopOrLater()) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }
    }

    /***
     * 当前页面的进度
     */
    public synchronized void update(int progress) {
        // Forwards the loading progress the chrome client reports. It requires the controller to
        // be set.
        webviewController.updateProgress(progress);
    }

    /***
     * 非自定义titleBar时，用web的title更新标题
     */
    public synchronized void update(String title, String url) {

        // With the flag false, every page title update replaces the controller's title; the url
        // argument plays no part in that choice.
        if(!issCustomTitle){
            webviewController.updateTitle(title);
        }
    }

    @Override
    public synchronized void destroy() {
        // Stops the load first so no further callbacks are started. Then the view is paused, its
        // history cleared, it is hidden and its children removed. super.destroy comes last because
        // the view must not be used after it.
        stopLoading();
        onPause();
        clearHistory();
        setVisibility(View.GONE);
        removeAllViews();
        destroyDrawingCache();
        super.destroy();
    }

}
