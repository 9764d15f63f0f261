package com.renlelia.qixin.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base. Subclasses implement ICoreService, and onTransact decodes incoming calls into
 * those methods.
 */
public abstract class ICoreServiceStub extends Binder implements ICoreService {

    /**
     * Identifies this interface on the wire. Changing it makes every token written by
     * ICoreServiceStubProxy fail enforceInterface.
     */
    private static final String DESCRIPTOR = "com.renlelia.qixin.service.aidl.ICoreService";

    public ICoreServiceStub() {
        // Registers this object under DESCRIPTOR so queryLocalInterface can return it to callers
        // in the same process.
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder. In the same process it returns the implementation itself, so
     * calls skip marshalling; otherwise it wraps the binder in a proxy.
     */
    public static ICoreService asInterface(IBinder iBinder) {
        if (null == iBinder) {
            return null;
        }

        // This yields null for a binder from another process, which falls through to the proxy.
        IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        if (null != iInterface && iInterface instanceof ICoreService) {
            return (ICoreService) iInterface;
        }

        return new ICoreServiceStubProxy(iBinder);
    }

    public IBinder asBinder() {
        return this;
    }

    /**
     * Codes are fixed offsets from FIRST_CALL_TRANSACTION and must match between proxy and stub.
     * Renumbering breaks clients compiled against the old numbers, so new methods take the next
     * free offset.
     */
    static final int TRANSACTION_getXmppConnection = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_getContactManager = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_getVcardManager = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_getLocalContactManager = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_getUserManager = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_getChatManager = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_getSessionManager = IBinder.FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_getNonTextChatManager = IBinder.FIRST_CALL_TRANSACTION + 7;
    static final int TRANSACTION_getOfflineTransferManager = IBinder.FIRST_CALL_TRANSACTION + 8;
    static final int TRANSACTION_getSipPhoneManager = IBinder.FIRST_CALL_TRANSACTION + 9;
    static final int TRANSACTION_getConferenceManager = IBinder.FIRST_CALL_TRANSACTION + 10;
    static final int TRANSACTION_getCallerDisplayManager = IBinder.FIRST_CALL_TRANSACTION + 11;
    /**
     * isStarted takes offset 12, ahead of getVersionManager, even though it is declared later in
     * the interface.
     */
    static final int TRANSACTION_isStarted = IBinder.FIRST_CALL_TRANSACTION + 12;
    static final int TRANSACTION_getVersionManager = IBinder.FIRST_CALL_TRANSACTION + 13;
    static final int TRANSACTION_getTopContactManager = IBinder.FIRST_CALL_TRANSACTION + 14;
    static final int TRANSACTION_getChatRoomManager = IBinder.FIRST_CALL_TRANSACTION + 15;
    static final int TRANSACTION_getPublicAccountManager = IBinder.FIRST_CALL_TRANSACTION + 16;
    static final int TRANSACTION_getFriendManager = IBinder.FIRST_CALL_TRANSACTION + 17;
    static final int TRANSACTION_getNewOrgManager = IBinder.FIRST_CALL_TRANSACTION + 18;
    static final int TRANSACTION_getAppManager = IBinder.FIRST_CALL_TRANSACTION + 19;
    static final int TRANSACTION_getRichMessageManager = IBinder.FIRST_CALL_TRANSACTION + 20;
    static final int TRANSACTION_getSystemPropertyManager = IBinder.FIRST_CALL_TRANSACTION + 21;
    static final int TRANSACTION_buildNotification = IBinder.FIRST_CALL_TRANSACTION + 22;
    static final int TRANSACTION_isAppOnForeground = IBinder.FIRST_CALL_TRANSACTION + 23;
    static final int TRANSACTION_isApplicationBroughtToBackground = IBinder.FIRST_CALL_TRANSACTION + 24;
    
    /**
     * Each case checks the token, calls the implementation, then writes a status header followed
     * by the result, the order that readException and the reads in the proxy rely on.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
        case TRANSACTION_getXmppConnection:
            // This throws if the caller's token differs from DESCRIPTOR, before any implementation
            // method runs.
            data.enforceInterface(DESCRIPTOR);
            // The implementation runs before writeNoException, so if it throws, no success header
            // is written.
            IXmppConnection iXmppConnection = getXmppConnection();
            reply.writeNoException();
            // A null manager is sent as a null binder, and the proxy turns it back into null.
            reply.writeStrongBinder(null == iXmppConnection ? null : iXmppConnection.asBinder());
            return true;
        case TRANSACTION_getContactManager:
            data.enforceInterface(DESCRIPTOR);
            IContactManager iContactManager = getContactManager();
            reply.writeNoException();
            reply.writeStrongBinder(null == iContactManager ? null : iContactManager.asBinder());
            return true;
        case TRANSACTION_getVcardManager:
            data.enforceInterface(DESCRIPTOR);
            IVcardManager iVcardManager = getVcardManager();
            reply.writeNoException();
            reply.writeStrongBinder(null == iVcardManager ? null : iVcardManager.asBinder());
            return true;
        case TRANSACTION_getLocalContactManager:
            data.enforceInterface(DESCRIPTOR);
            ILocalContactManager iLocalContactManager = getLocalContactManager();
            reply.writeNoException();
            reply.writeStrongBinder(null == iLocalContactManager ? null : iLocalContactManager.asBinder());
            return true;
        case TRANSACTION_getUserManager:
            data.enforceInterface(DESCRIPTOR);
            IUserManager iUserManager = getUserManager();
            reply.writeNoException();
            reply.writeStrongBinder(null == iUserManager ? null : iUserManager.asBinder());
            return true;
        case TRANSACTION_getChatManager:
            data.enforceInterface(DESCRIPTOR);
            IChatManager iChatManager = getChatManager();
            reply.writeNoException();
            reply.writeStrongBinder(null == iChatManager ? null : iChatManager.asBinder());
            return true;
        case TRANSACTION_getSessionManager:
            data.enforceInterface(DESCRIPTOR);
            ISessionManager iSessionManager = getSessionManager();
            reply.writeNoException();
            reply.writeStrongBinder(null == iSessionManager ? null : iSessionManager.asBinder());
            return true;
        case TRANSACTION_getNonTextChatManager:
            data.enforceInterface(DESCRIPTOR);
            INonTextChatManager iNonTextChatManager = getNonTextChatManager();
            reply.writeNoException();
            reply.writeStrongBinder(null == iNonTextChatManager ? null : iNonTextChatManager.asBinder());
            return true;
        case TRANSACTION_getOfflineTransferManager:
            data.enforceInterface(DESCRIPTOR);
            IOfflineTransferManager iOfflineTransferManager = getOfflineTransferManager();
            reply.writeNoException();
            reply.writeStrongBinder(null == iOfflineTransferManager ? null : iOfflineTransferManager.asBinder());
            return true;
        case TRANSACTION_getSipPhoneManager:
            data.enforceInterface(DESCRIPTOR);
            ISipPhoneManager iSipPhoneManager = getSipPhoneManager();
            reply.writeNoException();
            reply.writeStrongBinder(null == iSipPhoneManager ? null : iSipPhoneManager.asBinder());
            return true;
        case TRANSACTION_getConferenceManager:
            data.enforceInterface(DESCRIPTOR);
            IConferenceManager iConferenceManager = getConferenceManager();
            reply.writeNoException();
            reply.writeStrongBinder(null == iConferenceManager ? null : iConferenceManager.asBinder());
            return true;
        case TRANSACTION_getCallerDisplayManager:
            data.enforceInterface(DESCRIPTOR);
            ICallerDisplayManager iCallerDisplayManager = getCallerDisplayManager();
            reply.writeNoException();
            reply.writeStrongBinder(null == iCallerDisplayManager ? null : iCallerDisplayManager.asBinder());
            return true;
        case TRANSACTION_isStarted:
            data.enforceInterface(DESCRIPTOR);
            boolean isStarted = isStarted();
            reply.writeNoException();
            // Booleans travel as an int, with 1 for true and 0 for false.
            reply.writeInt(isStarted ? 1 : 0);
            return true;
        case TRANSACTION_getVersionManager:
            data.enforceInterface(DESCRIPTOR);
            IVersionManager iVersionManager = getVersionManager();
            reply.writeNoException();
            reply.writeStrongBinder(null == iVersionManager ? null : iVersionManager.asBinder());
            return true;
        case TRANSACTION_getTopContactManager:
            data.enforceInterface(DESCRIPTOR);
            ITopContactManager iTopContactManager = getTopContactManager();
            reply.writeNoException();
            reply.writeStrongBinder(null == iTopContactManager ? null : iTopContactManager.asBinder());
            return true;
        case TRANSACTION_getChatRoomManager:
            data.enforceInterface(DESCRIPTOR);
            IChatRoomManager iChatRoomManager = getChatRoomManager();
            reply.writeNoException();
            reply.writeStrongBinder(null == iChatRoomManager ? null : iChatRoomManager.asBinder());
            return true;
        case TRANSACTION_getPublicAccountManager:
            data.enforceInterface(DESCRIPTOR);
            IPublicAccountManager iPublicAccountManager = getPublicAccountManager();
            reply.writeNoException();
            reply.writeStrongBinder(null == iPublicAccountManager ? null : iPublicAccountManager.asBinder());
            return true;
        case TRANSACTION_getFriendManager:
            data.enforceInterface(DESCRIPTOR);
            IFriendManager iFriendManager = getFriendManager();
            reply.writeNoException();
            reply.writeStrongBinder(null == iFriendManager ? null : iFriendManager.asBinder());
            return true;
        case TRANSACTION_getNewOrgManager:
        	data.enforceInterface(DESCRIPTOR);
        	INewOrgManager iNewOrgManager = getNewOrgManager();
        	reply.writeNoException();
        	reply.writeStrongBinder(null == iNewOrgManager ? null : iNewOrgManager.asBinder());
        	return true;
        case TRANSACTION_getAppManager:
            data.enforceInterface(DESCRIPTOR);
            IAppManager iAppManager = getAppManager();
            reply.writeNoException();
            reply.writeStrongBinder(null == iAppManager ? null : iAppManager.asBinder());
            return true;
        case TRANSACTION_getRichMessageManager:
            data.enforceInterface(DESCRIPTOR);
            IRichMessageManager iRichMessageManager = getRichMessageManager();
            reply.writeNoException();
            reply.writeStrongBinder(null == iRichMessageManager ? null : iRichMessageManager.asBinder());
            return true;
        case TRANSACTION_getSystemPropertyManager:
            data.enforceInterface(DESCRIPTOR);
            ISystemPropertyManager iSystemPropertyManager = getSystemPropertyManager();
            reply.writeNoException();
            reply.writeStrongBinder(null == iSystemPropertyManager ? null : iSystemPropertyManager.asBinder());
            return true;
        // There is no return value. The reply holds only the status header.
        case TRANSACTION_buildNotification:
            data.enforceInterface(DESCRIPTOR);
            buildNotification();
            reply.writeNoException();
            return true;
        case TRANSACTION_isAppOnForeground:
            data.enforceInterface(DESCRIPTOR);
            boolean result = isAppOnForeground();
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
        case TRANSACTION_isApplicationBroughtToBackground:
            data.enforceInterface(DESCRIPTOR);
            boolean inBackground = isApplicationBroughtToBackground();
            reply.writeNoException();
            reply.writeInt(inBackground ? 1 : 0);
            return true;
        // Answers a descriptor query without enforceInterface, because this transaction carries no
        // token.
        case INTERFACE_TRANSACTION:
            reply.writeString(DESCRIPTOR);
            return true;
        }
        // Codes not listed above go to Binder, which returns false for any code it does not
        // handle.
        return super.onTransact(code, data, reply, flags);
    }

}
