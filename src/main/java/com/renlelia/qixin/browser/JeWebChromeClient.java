/*
 * Passes WebView page events to the controller that the webView holds. Progress and titles go
 * through webView.update. File chooser, new-window and leave-full-screen requests go to the
 * controller itself. Each of these callbacks checks for a controller first, so an event that
 * arrives before one is set is dropped or answered with a default. Location prompts need no
 * controller and are asked in a dialog on the webView's context.
 */
package com.renlelia.qixin.browser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Message;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.renlelia.xyjt.R;

/**
 * JeWebView 的 WebChromeClient: 把进度、标题、选文件、新窗口和全屏退出转交给 webView 的控制器。
 */
public class JeWebChromeClient extends WebChromeClient {

    /**
     * Every callback reads the current controller through this view instead of keeping its own
     * copy, so a controller that is set later is picked up.
     */
    private final JeWebView webView;

    public JeWebChromeClient(JeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (webView.getJeWebViewController() != null) {
            webView.update(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (webView.getJeWebViewController() != null) {
            webView.update(title, view.getUrl());
        }
    }

    /** Android 3.0 以前 */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        if (webView.getJeWebViewController() != null) {
            webView.getJeWebViewController().openFileChooser(uploadMsg);
        } else {
            // With no controller the request is still answered with null, so the page is not left
            // waiting on an open upload.
            uploadMsg.onReceiveValue(null);
        }
    }

    /** Android 3.0 - 4.0 */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        // acceptType and capture are dropped; every legacy overload ends in the one-argument form.
        openFileChooser(uploadMsg);
    }

    /** Android 4.1 - 4.4 */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openFileChooser(uploadMsg);
    }

    /** Android 5.0 及以后 */
    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        if (webView.getJeWebViewController() == null) {
            // false leaves the request to WebView's default handling; true means the controller
            // now holds filePathCallback and must answer it.
            return false;
        }
        webView.getJeWebViewController().showFileChooser(filePathCallback, fileChooserParams);
        return true;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        if (webView.getJeWebViewController() != null) {
            webView.getJeWebViewController().onCreateView(view, resultMsg);
        }
        // Returns false in every case, whether or not a controller received resultMsg.
        return false;
    }

    @Override
    public void onHideCustomView() {
        // The controller returns true when it has left full screen itself; only when it returns
        // false, or there is no controller, does the default run.
        if (webView.getJeWebViewController() == null || !webView.getJeWebViewController().onHideCustomView()) {
            super.onHideCustomView();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // 询问用户是否允许页面使用定位, 不保存授权
        new AlertDialog.Builder(webView.getContext())
                .setMessage(webView.getContext().getString(R.string.webview_geolocation_prompt, origin))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The final false means the grant covers this request only and is not
                        // remembered for the origin.
                        callback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Closing the dialog without pressing a button counts as a refusal, so the
                        // callback is answered on every path.
                        callback.invoke(origin, false, false);
                    }
                })
                .show();
    }
}
