/*
 * Empty app-update callback stub; subclasses override whichever of its two notifications they
 * need.
 */
package com.renlelia.qixin.ui.listener;

import com.renlelia.qixin.service.aidl.IAppUpdateListener;

public class AppUpdateListener extends IAppUpdateListener.Stub {

    @Override
    public void onAppListUpdate() {
    }

    @Override
    public void onAppNewStateChange(String appId) {
    }

}
