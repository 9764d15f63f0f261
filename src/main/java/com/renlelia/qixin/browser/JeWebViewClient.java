/*
 * Extends the JS-bridge client. shouldOverrideUrlLoading routes each link by its scheme.
 * onPageFinished runs the bridge's own handling first, then pushes the title and url to
 * webView.update when a controller is set.
 */
package com.renlelia.qixin.browser;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

/**
 * JeWebView 的 WebViewClient: 页面加载完后注入 JS 桥 (父类), 并用页面标题更新标题栏;
 * http/https 等网页链接留在 webView 里打开, tel:/mailto:/sms: 等交给系统应用。
 */
public class JeWebViewClient extends BridgeWebViewClient {
    static final String TAG = JeWebViewClient.class.getSimpleName();

    private final JeWebView webView;

    public JeWebViewClient(JeWebView webView) {
        super(webView);
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // A null scheme, as in a relative or malformed url, is treated like http and loaded in the
        // view.
        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "file".equalsIgnoreCase(scheme) || "about".equalsIgnoreCase(scheme)
                || "javascript".equalsIgnoreCase(scheme) || "data".equalsIgnoreCase(scheme)) {
            return false;
        }
        // 其他协议交给系统应用处理
        Intent intent;
        // tel: opens the dialer with the number filled in rather than placing a call. mailto:,
        // sms: and smsto: open a compose screen. Any other scheme, such as geo:, goes to
        // ACTION_VIEW.
        if ("tel".equalsIgnoreCase(scheme)) {
            intent = new Intent(Intent.ACTION_DIAL, uri);
        } else if ("mailto".equalsIgnoreCase(scheme) || "sms".equalsIgnoreCase(scheme)
                || "smsto".equalsIgnoreCase(scheme)) {
            intent = new Intent(Intent.ACTION_SENDTO, uri);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        // Needed because the view's context need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no activity for " + url);
        }
        // Returns true even when no app took the intent, so such a link is never loaded in the
        // view.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (webView.getJeWebViewController() != null) {
            webView.update(view.getTitle(), url);
        }
    }
}
