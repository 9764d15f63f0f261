package com.renlelia.qixin.service.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Contract of the core service as seen from a client. Each method is one synchronous binder round
 * trip when the object is remote, so any method can throw RemoteException if the service process
 * dies or the transaction fails.
 */
public interface ICoreService extends IInterface {

    /**
     * Each getter may return null when the service has no such manager, because the stub and proxy
     * pass a null binder through unchanged.
     */
    IXmppConnection getXmppConnection() throws RemoteException;

    IContactManager getContactManager() throws RemoteException;

    IVcardManager getVcardManager() throws RemoteException;

    ILocalContactManager getLocalContactManager() throws RemoteException;

    IUserManager getUserManager() throws RemoteException;

    IChatManager getChatManager() throws RemoteException;

    ISessionManager getSessionManager() throws RemoteException;

    INonTextChatManager getNonTextChatManager() throws RemoteException;

    IOfflineTransferManager getOfflineTransferManager() throws RemoteException;

    ISipPhoneManager getSipPhoneManager() throws RemoteException;

    IConferenceManager getConferenceManager() throws RemoteException;

    ICallerDisplayManager getCallerDisplayManager() throws RemoteException;

    IVersionManager getVersionManager() throws RemoteException;

    ITopContactManager getTopContactManager() throws RemoteException;

    IChatRoomManager getChatRoomManager() throws RemoteException;

    IPublicAccountManager getPublicAccountManager() throws RemoteException;

    IFriendManager getFriendManager() throws RemoteException;

    INewOrgManager getNewOrgManager() throws RemoteException;
    
    IAppManager getAppManager() throws RemoteException;

    IRichMessageManager getRichMessageManager() throws RemoteException;

    ISystemPropertyManager getSystemPropertyManager() throws RemoteException;

    /**
     * Judge if the service has started
     */
    boolean isStarted() throws RemoteException;

    /**
     * Build the notification.
     */
    void buildNotification() throws RemoteException;
    
    /**
     * Check if this application is on the foreground
     */
    boolean isAppOnForeground() throws RemoteException;

    /**
     * Check if this application is in the background
     */
    boolean isApplicationBroughtToBackground() throws RemoteException;
}
