package com.renlelia.qixin.service.aidl;

/**
 * Told about the progress of a login.
 */
interface ILoginListener {
    void connectionFailed();
    void loginingIn(int deviceId);
    void authFailed();
    void logined();
}
