package com.renlelia.qixin.service.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.renlelia.qixin.service.ChatRoom;

import java.util.List;

/**
 * Client side of the interface. Each call packs its arguments into a Parcel, sends it through the
 * remote binder under a fixed code, then unpacks the reply. The code and the order of reads and
 * writes must match the case with the same number in the stub's onTransact. A mismatch reads the
 * wrong fields without any error.
 */
class IChatRoomManager$Stub$Proxy implements IChatRoomManager
{
    private IBinder mRemote;
    
    /**
     * Only the stub's asInterface creates this, and only when the binder has no local interface
     * under the descriptor.
     */
    IChatRoomManager$Stub$Proxy(IBinder remote) {
        this.mRemote = remote;
    }
    
    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }
    
    public String getInterfaceDescriptor() {
        return "com.renlelia.qixin.service.aidl.IChatRoomManager";
    }
    
    @Override
    public ChatRoom getChatRoom(final String jid) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            // The token has to be written first. The stub calls enforceInterface before reading
            // anything, and that throws SecurityException when the descriptor differs.
            data.writeInterfaceToken("com.renlelia.qixin.service.aidl.IChatRoomManager");
            data.writeString(jid);
            // Flags 0 make this a blocking two-way call. It returns only after the service has
            // filled the reply.
            this.mRemote.transact(1, data, reply, 0);
            // This rethrows an exception the service wrote into the reply. It has to run before
            // any result is read, or the exception header would be taken for the result.
            reply.readException();
            // A leading int marks presence. 0 means the service returned null. Any other value
            // means the ChatRoom fields follow.
            if (0 != reply.readInt()) {
                return ChatRoom.CREATOR.createFromParcel(reply);
            }
            return null;
        }
        finally {
            // Both Parcels go back to the pool on every path, including when transact or
            // readException throws. Neither may be touched after recycle.
            reply.recycle();
            data.recycle();
        }
    }
    
    @Override
    public void addChatRoomListener(final IChatRoomListener listener) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renlelia.qixin.service.aidl.IChatRoomManager");
            IBinder iBinder;
            // A null listener is sent as a null binder rather than failing here.
            if (listener != null) {
                iBinder = listener.asBinder();
            }
            else {
                iBinder = null;
            }
            // The listener crosses as a live binder rather than a copy, so the service can call
            // back into this process.
            data.writeStrongBinder(iBinder);
            this.mRemote.transact(2, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    @Override
    public void removeChatRoomListener(final IChatRoomListener listener) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renlelia.qixin.service.aidl.IChatRoomManager");
            IBinder iBinder;
            if (listener != null) {
                iBinder = listener.asBinder();
            }
            else {
                iBinder = null;
            }
            data.writeStrongBinder(iBinder);
            this.mRemote.transact(3, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    @Override
    public void getChatRoomByIds(final List<String> ids) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renlelia.qixin.service.aidl.IChatRoomManager");
            // A null list is allowed. writeStringList records a length of -1, and the stub's
            // createStringArrayList then yields null. An empty list stays empty.
            data.writeStringList(ids);
            this.mRemote.transact(4, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    @Override
    public void getChatRoomByJid(final String jid) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renlelia.qixin.service.aidl.IChatRoomManager");
            data.writeString(jid);
            this.mRemote.transact(5, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    @Override
    public void getChatRoomById() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renlelia.qixin.service.aidl.IChatRoomManager");
            // Nothing follows the token. The stub reads no arguments for this code.
            this.mRemote.transact(6, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    @Override
    public void getChatRooms(final String jid, final String iqString) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renlelia.qixin.service.aidl.IChatRoomManager");
            data.writeString(jid);
            data.writeString(iqString);
            this.mRemote.transact(7, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    @Override
    public void fireChatRoomChangedListeners(final ChatRoom chatRoom, final int updatedType) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renlelia.qixin.service.aidl.IChatRoomManager");
            // Same presence convention as getChatRoom's reply: 1 followed by the fields, or 0
            // alone for null. The stub must read the flag and the room before updatedType.
            if (chatRoom != null) {
                data.writeInt(1);
                // Flags 0 here. The stub writes its returned room with flags 1.
                chatRoom.writeToParcel(data, 0);
            }
            else {
                data.writeInt(0);
            }
            data.writeInt(updatedType);
            this.mRemote.transact(8, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    @Override
    public void fireChatRoomRemovedListeners(final String jid, final String participant, final boolean quit) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renlelia.qixin.service.aidl.IChatRoomManager");
            data.writeString(jid);
            data.writeString(participant);
            // Booleans travel as ints, 1 or 0.
            data.writeInt(quit ? 1 : 0);
            this.mRemote.transact(9, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    @Override
    public void fireChatRoomDeletedListeners(final String chatRoomID) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renlelia.qixin.service.aidl.IChatRoomManager");
            data.writeString(chatRoomID);
            this.mRemote.transact(10, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    @Override
    public boolean createChatRoom(final String roomName, final List<String> list) throws RemoteException {
        // This stays false unless the reply's int is nonzero.
        boolean b = false;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renlelia.qixin.service.aidl.IChatRoomManager");
            data.writeString(roomName);
            // roomName is written before the list. The stub reads a string and then a list in that
            // same order.
            data.writeStringList(list);
            this.mRemote.transact(11, data, reply, 0);
            reply.readException();
            if (0 != reply.readInt()) {
                b = true;
            }
            return b;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    @Override
    public boolean deleteChatRoom(final String jid) throws RemoteException {
        boolean b = false;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renlelia.qixin.service.aidl.IChatRoomManager");
            data.writeString(jid);
            this.mRemote.transact(12, data, reply, 0);
            reply.readException();
            if (0 != reply.readInt()) {
                b = true;
            }
            return b;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    @Override
    public boolean exitChatRoom(final String roomJID) throws RemoteException {
        boolean b = false;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renlelia.qixin.service.aidl.IChatRoomManager");
            data.writeString(roomJID);
            this.mRemote.transact(13, data, reply, 0);
            reply.readException();
            if (0 != reply.readInt()) {
                b = true;
            }
            return b;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    @Override
    public boolean deleteMember(final String roomJID, final String partInJID) throws RemoteException {
        boolean b = false;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renlelia.qixin.service.aidl.IChatRoomManager");
            data.writeString(roomJID);
            data.writeString(partInJID);
            this.mRemote.transact(14, data, reply, 0);
            reply.readException();
            if (0 != reply.readInt()) {
                b = true;
            }
            return b;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    @Override
    public boolean addMember(final String roomJID, final List<String> partInList) throws RemoteException {
        boolean b = false;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renlelia.qixin.service.aidl.IChatRoomManager");
            data.writeString(roomJID);
            data.writeStringList(partInList);
            this.mRemote.transact(15, data, reply, 0);
            reply.readException();
            if (0 != reply.readInt()) {
                b = true;
            }
            return b;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    @Override
    public boolean giveUpAdmin(final String roomJid) throws RemoteException {
        boolean b = false;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renlelia.qixin.service.aidl.IChatRoomManager");
            data.writeString(roomJid);
            this.mRemote.transact(16, data, reply, 0);
            reply.readException();
            if (0 != reply.readInt()) {
                b = true;
            }
            return b;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    @Override
    public boolean applyAdmin(final String roomJid) throws RemoteException {
        boolean b = false;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renlelia.qixin.service.aidl.IChatRoomManager");
            data.writeString(roomJid);
            this.mRemote.transact(17, data, reply, 0);
            reply.readException();
            if (0 != reply.readInt()) {
                b = true;
            }
            return b;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    @Override
    public boolean transferAdmin(final String roomJid, final String partInJid) throws RemoteException {
        boolean b = false;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renlelia.qixin.service.aidl.IChatRoomManager");
            data.writeString(roomJid);
            data.writeString(partInJid);
            this.mRemote.transact(18, data, reply, 0);
            reply.readException();
            if (0 != reply.readInt()) {
                b = true;
            }
            return b;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    @Override
    public boolean setPrivileges(final String roomJid, final boolean setPrivileges, final boolean allMute, final boolean deleteMember) throws RemoteException {
        boolean b = false;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renlelia.qixin.service.aidl.IChatRoomManager");
            data.writeString(roomJid);
            // All three flags are plain ints. Swapping two writes would silently swap their
            // meaning on the service side.
            data.writeInt(setPrivileges ? 1 : 0);
            data.writeInt(allMute ? 1 : 0);
            data.writeInt(deleteMember ? 1 : 0);
            this.mRemote.transact(19, data, reply, 0);
            reply.readException();
            if (0 != reply.readInt()) {
                b = true;
            }
            return b;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    @Override
    public boolean modifyChatRoomInfo(final String roomJid, final String roomName, final String roomDescription) throws RemoteException {
        boolean b = false;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renlelia.qixin.service.aidl.IChatRoomManager");
            data.writeString(roomJid);
            data.writeString(roomName);
            // The order is room, name, description. The stub passes three readString results left
            // to right in that order.
            data.writeString(roomDescription);
            this.mRemote.transact(20, data, reply, 0);
            reply.readException();
            if (0 != reply.readInt()) {
                b = true;
            }
            return b;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
}
