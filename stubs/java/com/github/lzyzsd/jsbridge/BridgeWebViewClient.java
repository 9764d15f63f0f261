// Stand-in for JsBridge's com.github.lzyzsd.jsbridge.BridgeWebViewClient: puts the bridge's
// script into every page when it has loaded. Subclasses that override onPageFinished call super.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.injectBridge();
    }
}
