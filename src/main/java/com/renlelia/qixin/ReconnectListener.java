package com.renlelia.qixin;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.aidl.IConnectionListener;

/**
 * Keeps the boot-started service (start mode 22, no screen open) online: after the connection
 * closes on a network or server error it logs in again in the background, and after a
 * reconnection it reloads as after a login. Reasons with bit 0x100 (account conflict, password
 * changed, account deleted or limited) end the session, so no new login is tried.
 */
public class ReconnectListener extends IConnectionListener.Stub {

    private static final String TAG = ReconnectListener.class.getSimpleName();

    private final CoreService service;

    public ReconnectListener(CoreService service) {
        this.service = service;
    }

    @Override
    public void connectionClosed() {
        JeLog.d(TAG, "connectionClosed");
    }

    @Override
    public void connectionClosedOnError(int reason) {
        JeLog.d(TAG, "connectionClosedOnError, reason: " + reason);
        if ((reason & 0x100) != 0) {
            return;
        }
        if (service.xmppConnectionAdapter != null) {
            service.xmppConnectionAdapter.startLoginInBackground(LoginTask.START_BOOT_MODE);
        }
    }

    @Override
    public void reconnectingIn(int seconds, int deviceType) {
        JeLog.d(TAG, "reconnectingIn " + seconds);
    }

    @Override
    public void reconnectionFailed() {
        JeLog.d(TAG, "reconnectionFailed");
    }

    @Override
    public void reconnectionSuccessful() {
        JeLog.d(TAG, "reconnectionSuccessful");
        service.loadAsync();
    }

    @Override
    public void didDisconnect() {
        JeLog.d(TAG, "didDisconnect");
    }
}
