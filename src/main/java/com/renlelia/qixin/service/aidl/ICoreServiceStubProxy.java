package com.renlelia.qixin.service.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy that turns each ICoreService call into a binder transaction on mRemote. Each
 * transaction code and interface token here must match ICoreServiceStub exactly, or the service
 * dispatches to the wrong method or rejects the call.
 */
class ICoreServiceStubProxy implements ICoreService {

    /**
     * Binder of the service in another process. This class never checks it for null, so callers
     * must pass a live binder.
     */
    private IBinder mRemote;

    ICoreServiceStubProxy(IBinder iBinder) {
        mRemote = iBinder;
    }

    public IBinder asBinder() {
        return mRemote;
    }

    /**
     * Must equal ICoreServiceStub.DESCRIPTOR, because the stub compares the token written by every
     * call against it.
     */
    public String getInterfaceDescriptor() {
        return "com.renlelia.qixin.service.aidl.ICoreService";
    }

    public IXmppConnection getXmppConnection() throws RemoteException {
        // Parcels come from a shared pool and are handed back in the finally block below,
        // including when transact or readException throws.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IXmppConnection result;
        try {
            // The token comes first so the stub's enforceInterface can reject a call meant for
            // another interface before it reads anything else.
            _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
            // A flags value of 0 makes the call synchronous, so this thread blocks until the
            // service has filled the reply.
            mRemote.transact(ICoreServiceStub.TRANSACTION_getXmppConnection, _data, _reply, 0);
            // This must run before the result is read. It rethrows any exception the service
            // wrote, and it consumes the status header the stub writes ahead of the payload.
            _reply.readException();
            // A null binder in the reply yields null here, so the caller must handle a missing
            // manager.
            result = IXmppConnectionStub.asInterface(_reply.readStrongBinder());
        } finally {
            // The result is read before recycling because the reply parcel cannot be used once it
            // goes back to the pool.
            _reply.recycle();
            _data.recycle();
        }
        return result;
    }

    public IContactManager getContactManager() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IContactManager result;
        try {
            _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
            // The same request and reply layout as getXmppConnection, with only the transaction
            // code and the wrapping stub changed.
            mRemote.transact(ICoreServiceStub.TRANSACTION_getContactManager, _data, _reply, 0);
            _reply.readException();
            result = IContactManagerStub.asInterface(_reply.readStrongBinder());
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
            mRemote.transact(ICoreServiceStub.TRANSACTION_getVcardManager, _data, _reply, 0);
            _reply.readException();
            result = IVcardManagerStub.asInterface(_reply.readStrongBinder());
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
            mRemote.transact(ICoreServiceStub.TRANSACTION_getLocalContactManager, _data, _reply, 0);
            _reply.readException();
            result = ILocalContactManagerStub.asInterface(_reply.readStrongBinder());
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
            mRemote.transact(ICoreServiceStub.TRANSACTION_getUserManager, _data, _reply, 0);
            _reply.readException();
            result = IUserManagerStub.asInterface(_reply.readStrongBinder());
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
            mRemote.transact(ICoreServiceStub.TRANSACTION_getChatManager, _data, _reply, 0);
            _reply.readException();
            result = IChatManagerStub.asInterface(_reply.readStrongBinder());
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
            mRemote.transact(ICoreServiceStub.TRANSACTION_getSessionManager, _data, _reply, 0);
            _reply.readException();
            result = ISessionManagerStub.asInterface(_reply.readStrongBinder());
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
            mRemote.transact(ICoreServiceStub.TRANSACTION_getNonTextChatManager, _data, _reply, 0);
            _reply.readException();
            result = INonTextChatManagerStub.asInterface(_reply.readStrongBinder());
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
            mRemote.transact(ICoreServiceStub.TRANSACTION_getOfflineTransferManager, _data, _reply, 0);
            _reply.readException();
            result = IOfflineTransferManagerStub.asInterface(_reply.readStrongBinder());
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
            mRemote.transact(ICoreServiceStub.TRANSACTION_getSipPhoneManager, _data, _reply, 0);
            _reply.readException();
            result = ISipPhoneManagerStub.asInterface(_reply.readStrongBinder());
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
            mRemote.transact(ICoreServiceStub.TRANSACTION_getConferenceManager, _data, _reply, 0);
            _reply.readException();
            result = IConferenceManagerStub.asInterface(_reply.readStrongBinder());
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
            mRemote.transact(ICoreServiceStub.TRANSACTION_getCallerDisplayManager, _data, _reply, 0);
            _reply.readException();
            result = ICallerDisplayManagerStub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return result;
    }

    /**
     * The code for this call sits between getCallerDisplayManager and getVersionManager, not in
     * interface order, so new codes must be looked up in the stub and not inferred from position.
     */
    public boolean isStarted() throws RemoteException {
        boolean result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
            mRemote.transact(ICoreServiceStub.TRANSACTION_isStarted, _data, _reply, 0);
            _reply.readException();
            // The stub writes 1 or 0. Any nonzero value counts as true here.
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
            mRemote.transact(ICoreServiceStub.TRANSACTION_getVersionManager, _data, _reply, 0);
            _reply.readException();
            result = IVersionManagerStub.asInterface(_reply.readStrongBinder());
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
            mRemote.transact(ICoreServiceStub.TRANSACTION_getTopContactManager, _data, _reply, 0);
            _reply.readException();
            result = ITopContactManagerStub.asInterface(_reply.readStrongBinder());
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
            mRemote.transact(ICoreServiceStub.TRANSACTION_getChatRoomManager, _data, _reply, 0);
            _reply.readException();
            result = IChatRoomManagerStub.asInterface(_reply.readStrongBinder());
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
            mRemote.transact(ICoreServiceStub.TRANSACTION_getPublicAccountManager, _data, _reply, 0);
            _reply.readException();
            result = IPublicAccountManagerStub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return result;
    }

    /**
     * Every getter has to use the Stub class of its own return type, or the proxy returned will
     * speak the wrong interface.
     */
    public IFriendManager getFriendManager() throws RemoteException {
    	Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IFriendManager result;
        try {
            _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
            mRemote.transact(ICoreServiceStub.TRANSACTION_getFriendManager, _data, _reply, 0);
            _reply.readException();
            result = IFriendManagerStub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return result;
    }
    
    /**
     * This follows the pattern of the other getters. A new getter also needs a new code appended
     * in the stub and a matching case in onTransact.
     */
    public INewOrgManager getNewOrgManager() throws RemoteException {
    	Parcel _data = Parcel.obtain();
    	Parcel _reply = Parcel.obtain();
    	INewOrgManager result;
    	try {
    		_data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
    		mRemote.transact(ICoreServiceStub.TRANSACTION_getNewOrgManager, _data, _reply, 0);
    		_reply.readException();
    		result = INewOrgManagerStub.asInterface(_reply.readStrongBinder());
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
            mRemote.transact(ICoreServiceStub.TRANSACTION_getAppManager, _data, _reply, 0);
            _reply.readException();
            result = IAppManagerStub.asInterface(_reply.readStrongBinder());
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
            mRemote.transact(ICoreServiceStub.TRANSACTION_getRichMessageManager, _data, _reply, 0);
            _reply.readException();
            result = IRichMessageManagerStub.asInterface(_reply.readStrongBinder());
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
            mRemote.transact(ICoreServiceStub.TRANSACTION_getSystemPropertyManager, _data, _reply, 0);
            _reply.readException();
            result = ISystemPropertyManagerStub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return result;
    }
    
    /**
     * There is no payload, but the call still waits for the reply so that readException can
     * surface a failure on the service side.
     */
    public void buildNotification() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
            mRemote.transact(ICoreServiceStub.TRANSACTION_buildNotification, _data, _reply, 0);
            // The reply is read only for its status header. Nothing else is expected after it.
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * This decodes the 1 or 0 written by the stub, the same way isStarted does.
     */
    public boolean isAppOnForeground() throws RemoteException {
        boolean result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
            mRemote.transact(ICoreServiceStub.TRANSACTION_isAppOnForeground, _data, _reply, 0);
            _reply.readException();
            result = 0 != _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return result;
    }

    /**
     * This uses the last code assigned so far. A later method must take the next number so
     * existing codes keep their meaning.
     */
    @Override
    public boolean isApplicationBroughtToBackground()
            throws RemoteException {
        boolean result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ICoreService");
            mRemote.transact(ICoreServiceStub.TRANSACTION_isApplicationBroughtToBackground, _data, _reply, 0);
            _reply.readException();
            result = 0 != _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return result;
    }

}
