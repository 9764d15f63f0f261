package com.renlelia.qixin.service.aidl;

/**
 * Application list of the user's teams (cooperation platform).
 */
interface IAppManager {
    void addAppUpdateListener(IAppUpdateListener listener);
    void removeAppUpdateListener(IAppUpdateListener listener);
    void readApp(String appId);
}
