// Stand-in for the Umeng social share SDK (com.umeng.socialize, service not rebuilt): the service configuration: toast switch and the SSO handlers by request code.
package com.umeng.socialize.bean;

import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    private static final SocializeConfig shared = new SocializeConfig();

    private boolean showToast = true;
    private final SparseArray<UMSsoHandler> ssoHandlers = new SparseArray<UMSsoHandler>();

    /** The configuration every service shares (handlers added with addToSocialSDK go here). */
    public static SocializeConfig getSocializeConfig() {
        return shared;
    }

    public synchronized void closeToast() {
        showToast = false;
    }

    public synchronized void openToast() {
        showToast = true;
    }

    public synchronized boolean isShowToast() {
        return showToast;
    }

    public synchronized void setSsoHandler(UMSsoHandler handler) {
        if (handler != null) {
            ssoHandlers.put(handler.getRequestCode(), handler);
        }
    }

    /** The handler whose login activity answers with requestCode, or null. */
    public synchronized UMSsoHandler getSsoHandler(int requestCode) {
        return ssoHandlers.get(requestCode);
    }
}
