// Stand-in for the Umeng social share SDK (com.umeng.socialize, service not rebuilt): the WeChat handler (moments when setToCircle(true)).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    private final String appId;
    private final String appSecret;
    private boolean toCircle;

    public UMWXHandler(Context context, String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public UMWXHandler setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
        return this;
    }

    public boolean isToCircle() {
        return toCircle;
    }

    @Override
    public int getRequestCode() {
        return toCircle ? 10087 : 10086;
    }
}
