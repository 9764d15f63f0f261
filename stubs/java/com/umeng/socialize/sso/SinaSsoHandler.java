// Stand-in for the Umeng social share SDK (com.umeng.socialize, service not rebuilt): the Sina Weibo handler.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {

    @Override
    public int getRequestCode() {
        return 5659;
    }
}
