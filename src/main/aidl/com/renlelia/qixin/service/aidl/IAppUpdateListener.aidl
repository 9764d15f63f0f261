package com.renlelia.qixin.service.aidl;

/**
 * Told when the application list or the "new" mark of one application changes.
 */
interface IAppUpdateListener {
    void onAppListUpdate();
    void onAppNewStateChange(String appId);
}
