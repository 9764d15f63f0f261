/*
 * Empty Binder stub for connection-state callbacks: closed, closed on error, a reconnect
 * countdown, a reconnect failure or success, and a disconnect. ReconnectHandler overrides only
 * reconnectionSuccessful.
 */
package com.renlelia.qixin.ui.listener;

import android.os.RemoteException;

import com.renlelia.qixin.service.aidl.IConnectionListener;

/**
 * 连接状态变化的回调
 */
public class ConnectionListener extends IConnectionListener.Stub {

    @Override
    public void connectionClosed() {
    }

    @Override
    public void connectionClosedOnError(int i) throws RemoteException {
    }

    @Override
    public void reconnectingIn(int seconds, int deviceType) {
    }

    @Override
    public void reconnectionFailed() {
    }

    /**
     * Only this method and connectionClosedOnError declare RemoteException.
     */
    @Override
    public void reconnectionSuccessful() throws RemoteException {
    }

    @Override
    public void didDisconnect() {
    }

}
