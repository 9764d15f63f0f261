package com.renlelia.qixin.service.aidl;

import com.renlelia.qixin.service.Tenement;

/**
 * The connection to the XMPP server: connect, login, state and the logged-in user.
 */
interface IXmppConnection {
    void addConnectionListener(IConnectionListener l);
    void removeConnectionListener(IConnectionListener l);
    void addLoginListener(ILoginListener l);
    void removeLoginListener(ILoginListener l);
    void cleanupConnection();
    boolean disconnect();
    String getXmppUser();
    String getBareXmppUser();
    String getServiceName();
    boolean isConnected();
    boolean isAuthentificated();
    void terminateOfflineLogin();
    boolean connect(int nothing);
    int login();
    void getMsgAckFeature();
    void getTimeExtension();
    void getTenement(int type);
    Tenement getTenementByTid(String tid);
    void setUser(String user);
    void startLoginInBackground(int mLoginStatus);
    void notifyConnectionError(String msg);
    void fireLoginedListeners(int mLoginStatus);
    int modifyPwd(String oldPwd, String newPwd);
    boolean queryIsFirstLogin();
    boolean queryIsForcePwdChange();
    String getSystemProperty(String propertyKey);
    void disableServerMessagePush();
}
