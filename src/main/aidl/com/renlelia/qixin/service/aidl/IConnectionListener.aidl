package com.renlelia.qixin.service.aidl;

/**
 * Told about the state of the connection to the server.
 */
interface IConnectionListener {
    void connectionClosed();
    void connectionClosedOnError(int i);
    void reconnectingIn(int seconds, int deviceType);
    void reconnectionFailed();
    void reconnectionSuccessful();
    void didDisconnect();
}
