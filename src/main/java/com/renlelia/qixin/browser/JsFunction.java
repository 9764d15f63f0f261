/*
 * Holds the fixed list of the 19 method names that the JS bridge exposes to pages.
 */
package com.renlelia.qixin.browser;

/**
 * 网页应用可以通过 JS 桥调用的方法名 (JeWebView 中注册, WebViewActivity 中处理)。
 * apiList 把这个列表返回给页面。
 */
public class JsFunction {

    /**
     * apiList itself is one of the entries, so a page that asks for the list also sees that name.
     */
    public static final String[] webApiList = {
            "makeCallToNumber",
            "sendSmsToNumber",
            "openCamera",
            "openAlbum",
            "openVideo",
            "openMail",
            "openContact",
            "openContactItem",
            "openDate",
            "openUrl",
            "getLocation",
            "setGps",
            "showBar",
            "setBarColor",
            "setWebTitle",
            "setBar",
            "apiList",
            "webLog",
            "exitWebApp"
    };
}
