/*
 * No-op stub for login progress: a connection failure, logging in with a device id, an auth
 * failure, and success.
 */
package com.renlelia.qixin.ui.listener;

import com.renlelia.qixin.service.aidl.ILoginListener;

public class LoginListener extends ILoginListener.Stub {

    @Override
    public void connectionFailed() {
    }

    @Override
    public void loginingIn(int deviceId) {
    }

    @Override
    public void authFailed() {
    }

    @Override
    public void logined() {
    }
}
