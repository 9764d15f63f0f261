// Stand-in for the Umeng social share SDK (com.umeng.socialize, service not rebuilt): a platform's login/share handler. addToSocialSDK
// registers it with the shared configuration; the login result comes back through
// authorizeCallBack (no platform SDK here, so it is only recorded).
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

    private int lastResultCode;

    /** The request code of this platform's login activity. */
    public abstract int getRequestCode();

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode == getRequestCode()) {
            lastResultCode = resultCode;
        }
    }

    public int getLastResultCode() {
        return lastResultCode;
    }
}
