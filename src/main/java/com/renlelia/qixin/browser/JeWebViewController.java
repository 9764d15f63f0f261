package com.renlelia.qixin.browser;

import android.net.Uri;
import android.os.Message;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.util.Map;

/**
 * JeWebView 的控制器: 由显示 webView 的界面实现,
 * webView 把页面的标题、进度、选文件和 JS 调用转交给它。
 */
public interface JeWebViewController {

    /** 页面标题变化 (非自定义 titleBar 时) */
    void updateTitle(String title);

    /** 页面加载进度 0-100 */
    void updateProgress(int progress);

    /** 页面请求选择文件 (Android 5.0 以前) */
    void openFileChooser(ValueCallback<Uri> uploadMsg);

    /** 页面请求选择文件 (Android 5.0 及以后) */
    void showFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

    /** 页面请求打开新窗口 */
    void onCreateView(WebView view, Message resultMsg);

    /** 退出全屏视图 */
    boolean onHideCustomView();

    /**
     * 页面通过 JS 桥调用了名为 methodName 的方法
     *
     * @param params   调用参数
     * @param methodName 方法名, 见 JsFunction
     * @param function 回传结果给页面
     */
    void onHandleMessage(Map<String, String> params, String methodName, CallBackFunction function);
}
