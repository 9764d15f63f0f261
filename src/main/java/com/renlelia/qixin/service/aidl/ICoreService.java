/*
 * Exposes one long-lived service to clients as a binder interface whose methods mostly hand back
 * further binder interfaces, one per feature area, plus a few status checks and a notification
 * trigger. Stub is the service side: its onTransact reads an integer transaction code, checks the
 * interface token, calls the matching abstract method and writes an exception header followed by
 * the result into the reply. Proxy is the client side: each method writes the same token, sends
 * the code through mRemote, rethrows any recorded exception and decodes the reply. Both sides
 * share only the DESCRIPTOR string and the TRANSACTION_ constants, so those must match exactly on
 * both ends. Stub.asInterface is the entry point that chooses between the local object and a
 * Proxy.
 */
package com.renlelia.qixin.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Contract shared by the service implementation (through Stub) and by remote callers (through
 * Proxy). Every method declares RemoteException because a Proxy call can fail in transport even
 * when the service-side code cannot.
 */
public interface ICoreService extends IInterface {

    /**
     * Returns a live binder object rather than a copy of data, so the caller keeps talking to the
     * service's connection object through it after this call returns.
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

    /**
     * Base class a service extends to publish ICoreService. It is both the Binder that receives
     * incoming transactions and the local ICoreService implementation, which lets asInterface hand
     * the same object back to callers in the same process.
     */
    public static abstract class Stub extends Binder implements ICoreService {

        /**
         * Identifies this interface on the wire. Changing it makes every token written by
         * Proxy fail enforceInterface.
         */
        private static final String DESCRIPTOR = "com.renlelia.qixin.service.aidl.ICoreService";

        /**
         * Registering this object under DESCRIPTOR is what lets queryLocalInterface find it later;
         * without it, even in-process callers would go through a Proxy and pay for parceling.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Converts a raw binder, typically the one received when binding to the service, into an
         * ICoreService. A null binder yields null, so callers must check the result before use.
         */
        public static ICoreService asInterface(IBinder iBinder) {
            if (null == iBinder) {
                return null;
            }

            // Succeeds only when the binder lives in this process and was attached under
            // DESCRIPTOR; the instanceof check guards against a different interface registered
            // under the same string.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (null != iInterface && iInterface instanceof ICoreService) {
                return (ICoreService) iInterface;
            }

            // Any other binder, normally one from another process, gets wrapped so that calls
            // become transactions. A new Proxy is built on each call; nothing is cached here.
            return new Proxy(iBinder);
        }

        /**
         * On the service side the Stub itself is the binder, which is what writeStrongBinder sends
         * when a peer passes this object on.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION, the lowest value allowed for user calls, and
         * increase by one. For example getVcardManager is FIRST_CALL_TRANSACTION + 2, which is 3.
         * Both onTransact and Proxy use these constants, so each value must stay unique and must
         * match on both ends of the connection.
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
         * isStarted sits at +12, between getCallerDisplayManager and getVersionManager, not at its
         * position in the interface declaration. The numbering, not declaration order, is what the
         * two sides agree on, so moving it would send calls to the wrong method on any peer
         * numbered otherwise.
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
        /**
         * The last three codes belong to the methods declared after the manager getters; a new
         * method needs a fresh code above +24 so that existing codes keep their meaning.
         */
        static final int TRANSACTION_buildNotification = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_isAppOnForeground = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_isApplicationBroughtToBackground = IBinder.FIRST_CALL_TRANSACTION + 24;

        /**
         * Runs on a binder thread for each incoming call. Each case follows the same order: verify
         * the token, call the implementation, write the no-exception header, then write the
         * result. Returning true tells the binder runtime that the code was handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case TRANSACTION_getXmppConnection:
                // Rejects the call with an exception if the token the caller wrote first does not
                // equal DESCRIPTOR, so a client compiled against a different interface cannot
                // reach this method by reusing a code number.
                data.enforceInterface(DESCRIPTOR);
                IXmppConnection iXmppConnection = getXmppConnection();
                // The header has to come before the payload because Proxy calls readException
                // before it reads the binder; swapping the two would make the client misread the
                // reply.
                reply.writeNoException();
                // A null manager is sent as a null binder instead of calling asBinder on null, so
                // the service may legitimately report that a manager is not available.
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
                // Booleans travel as an int: 1 for true and 0 for false. Proxy treats any nonzero
                // value as true.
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
            	// Same layout as the other manager getters; only the indentation differs.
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
            // A void call still writes the exception header, because the caller waits for the
            // reply and calls readException on it.
            case TRANSACTION_buildNotification:
                data.enforceInterface(DESCRIPTOR);
                buildNotification();
                reply.writeNoException();
                return true;
            case TRANSACTION_isAppOnForeground:
                data.enforceInterface(DESCRIPTOR);
                // The local names differ from case to case, but the reply layout matches
                // isStarted: header, then 1 or 0.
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
            // Standard descriptor query. It is answered without enforceInterface because the
            // caller is asking which interface this is, so no token can be checked yet.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Unknown codes fall through to Binder, which handles the system-defined codes and
            // reports any other code as not handled by returning false.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side proxy that turns each ICoreService call into a binder transaction on mRemote. Each
         * transaction code and interface token here must match Stub exactly, or the service
         * dispatches to the wrong method or rejects the call.
         */
        private static class Proxy implements ICoreService {

            /**
             * Handle to the remote Stub; every call below is sent through it, and it is never
             * replaced after construction.
             */
            private IBinder mRemote;

            /**
             * Only asInterface creates proxies, and only after it has ruled out a local object for
             * this binder.
             */
            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            /**
             * Returns the remote handle, so passing this proxy on to another call sends the
             * original service binder, not a new object.
             */
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Must equal Stub.DESCRIPTOR, because the stub compares the token written by every
             * call against it.
             */
            public String getInterfaceDescriptor() {
                return "com.renlelia.qixin.service.aidl.ICoreService";
            }

            /**
             * Obtains a request and a reply parcel, writes only the interface token (no
             * arguments), sends TRANSACTION_getXmppConnection and wraps the returned binder with
             * the IXmppConnection stub's asInterface. The other manager getters differ only in the
             * code and the wrapper type.
             */
            public IXmppConnection getXmppConnection() throws RemoteException {
                // Parcels come from a shared pool and must go back through recycle, which the
                // finally block guarantees even when transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IXmppConnection result;
                try {
                    // The token has to be written first, because enforceInterface on the service
                    // side reads it from the start of the request.
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
                    // Flags 0 make this a two-way call: the calling thread blocks until the
                    // service has filled _reply, so avoid it on threads that must not wait.
                    mRemote.transact(Stub.TRANSACTION_getXmppConnection, _data, _reply, 0);
                    // Rethrows any exception that the service side recorded in the reply header,
                    // and it must run before the payload is read because the header comes first.
                    _reply.readException();
                    // The reply binder is turned into a typed interface here; if the manager lives
                    // in the caller's own process, that asInterface can return the local object
                    // rather than another proxy.
                    result = IXmppConnection.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                // Returning after the finally block is fine because result holds an interface
                // object, not data still inside the recycled parcel.
                return result;
            }

            public IContactManager getContactManager() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IContactManager result;
                try {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
                    // Sends FIRST_CALL_TRANSACTION + 1, which onTransact maps back to
                    // getContactManager.
                    mRemote.transact(Stub.TRANSACTION_getContactManager, _data, _reply, 0);
                    _reply.readException();
                    result = IContactManager.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            public IVcardManager getVcardManager() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IVcardManager result;
                try {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
                    mRemote.transact(Stub.TRANSACTION_getVcardManager, _data, _reply, 0);
                    _reply.readException();
                    result = IVcardManager.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            public ILocalContactManager getLocalContactManager() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ILocalContactManager result;
                try {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
                    mRemote.transact(Stub.TRANSACTION_getLocalContactManager, _data, _reply, 0);
                    _reply.readException();
                    result = ILocalContactManager.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            public IUserManager getUserManager() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IUserManager result;
                try {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
                    mRemote.transact(Stub.TRANSACTION_getUserManager, _data, _reply, 0);
                    _reply.readException();
                    result = IUserManager.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            public IChatManager getChatManager() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IChatManager result;
                try {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
                    mRemote.transact(Stub.TRANSACTION_getChatManager, _data, _reply, 0);
                    _reply.readException();
                    result = IChatManager.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            public ISessionManager getSessionManager() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ISessionManager result;
                try {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
                    mRemote.transact(Stub.TRANSACTION_getSessionManager, _data, _reply, 0);
                    _reply.readException();
                    result = ISessionManager.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            public INonTextChatManager getNonTextChatManager() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                INonTextChatManager result;
                try {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
                    mRemote.transact(Stub.TRANSACTION_getNonTextChatManager, _data, _reply, 0);
                    _reply.readException();
                    result = INonTextChatManager.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            public IOfflineTransferManager getOfflineTransferManager() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IOfflineTransferManager result;
                try {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
                    // Sends FIRST_CALL_TRANSACTION + 8; since the code comes from Stub's constant,
                    // this method and its onTransact case cannot drift apart unless the constant
                    // itself is changed.
                    mRemote.transact(Stub.TRANSACTION_getOfflineTransferManager, _data, _reply, 0);
                    _reply.readException();
                    result = IOfflineTransferManager.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            public ISipPhoneManager getSipPhoneManager() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ISipPhoneManager result;
                try {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
                    mRemote.transact(Stub.TRANSACTION_getSipPhoneManager, _data, _reply, 0);
                    _reply.readException();
                    result = ISipPhoneManager.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            public IConferenceManager getConferenceManager() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IConferenceManager result;
                try {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
                    mRemote.transact(Stub.TRANSACTION_getConferenceManager, _data, _reply, 0);
                    _reply.readException();
                    result = IConferenceManager.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            public ICallerDisplayManager getCallerDisplayManager() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ICallerDisplayManager result;
                try {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
                    mRemote.transact(Stub.TRANSACTION_getCallerDisplayManager, _data, _reply, 0);
                    _reply.readException();
                    result = ICallerDisplayManager.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            /**
             * Declares result before obtaining the parcels, unlike the getters, but it follows the
             * same token, transact, readException and read sequence.
             */
            public boolean isStarted() throws RemoteException {
                boolean result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
                    mRemote.transact(Stub.TRANSACTION_isStarted, _data, _reply, 0);
                    _reply.readException();
                    // Decodes the int written by onTransact: 1 becomes true and 0 becomes false,
                    // and any other nonzero value would also read as true.
                    result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            public IVersionManager getVersionManager() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IVersionManager result;
                try {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
                    mRemote.transact(Stub.TRANSACTION_getVersionManager, _data, _reply, 0);
                    _reply.readException();
                    result = IVersionManager.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            public ITopContactManager getTopContactManager() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ITopContactManager result;
                try {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
                    // Uses code +14 even though the interface declares this method as the
                    // fourteenth, because isStarted took +12 and shifted every later code up by
                    // one.
                    mRemote.transact(Stub.TRANSACTION_getTopContactManager, _data, _reply, 0);
                    _reply.readException();
                    result = ITopContactManager.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            public IChatRoomManager getChatRoomManager() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IChatRoomManager result;
                try {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
                    mRemote.transact(Stub.TRANSACTION_getChatRoomManager, _data, _reply, 0);
                    _reply.readException();
                    result = IChatRoomManager.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            public IPublicAccountManager getPublicAccountManager() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IPublicAccountManager result;
                try {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
                    mRemote.transact(Stub.TRANSACTION_getPublicAccountManager, _data, _reply, 0);
                    _reply.readException();
                    result = IPublicAccountManager.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            public IFriendManager getFriendManager() throws RemoteException {
            	// The mixed indentation here and in the next two methods has no effect on
            	// behaviour.
            	Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IFriendManager result;
                try {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
                    mRemote.transact(Stub.TRANSACTION_getFriendManager, _data, _reply, 0);
                    _reply.readException();
                    result = IFriendManager.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            public INewOrgManager getNewOrgManager() throws RemoteException {
            	Parcel _data = Parcel.obtain();
            	Parcel _reply = Parcel.obtain();
            	INewOrgManager result;
            	try {
            		_data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
            		// Sends FIRST_CALL_TRANSACTION + 18, matching the onTransact case for
            		// getNewOrgManager.
            		mRemote.transact(Stub.TRANSACTION_getNewOrgManager, _data, _reply, 0);
            		_reply.readException();
            		result = INewOrgManager.Stub.asInterface(_reply.readStrongBinder());
            	} finally {
            		_reply.recycle();
            		_data.recycle();
            	}
            	return result;
            }

            public IAppManager getAppManager() throws RemoteException {
            	Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IAppManager result;
                try {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
                    mRemote.transact(Stub.TRANSACTION_getAppManager, _data, _reply, 0);
                    _reply.readException();
                    result = IAppManager.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            public IRichMessageManager getRichMessageManager() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IRichMessageManager result;
                try {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
                    mRemote.transact(Stub.TRANSACTION_getRichMessageManager, _data, _reply, 0);
                    _reply.readException();
                    result = IRichMessageManager.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            public ISystemPropertyManager getSystemPropertyManager() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ISystemPropertyManager result;
                try {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
                    // The last manager getter, at code +21; after this, only the void and boolean
                    // calls remain.
                    mRemote.transact(Stub.TRANSACTION_getSystemPropertyManager, _data, _reply, 0);
                    _reply.readException();
                    result = ISystemPropertyManager.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            /**
             * There is nothing to decode, but the reply parcel is still needed so that
             * readException can surface a failure raised by the service's buildNotification.
             */
            public void buildNotification() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
                    mRemote.transact(Stub.TRANSACTION_buildNotification, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same pattern as isStarted, using code +23; the answer reflects the state that the
             * service side reports at the moment it handles the call.
             */
            public boolean isAppOnForeground() throws RemoteException {
                boolean result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
                    mRemote.transact(Stub.TRANSACTION_isAppOnForeground, _data, _reply, 0);
                    _reply.readException();
                    result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            /**
             * Uses code +24. The thrown RemoteException signals transport failure, separately from
             * any exception the service recorded and readException rethrows.
             */
            @Override
            public boolean isApplicationBroughtToBackground()
                    throws RemoteException {
                boolean result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
                    mRemote.transact(Stub.TRANSACTION_isApplicationBroughtToBackground, _data, _reply, 0);
                    _reply.readException();
                    // The int written by onTransact is converted back into a boolean; reading it
                    // after readException keeps the order that the reply was written in.
                    result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

        }
    }
}
