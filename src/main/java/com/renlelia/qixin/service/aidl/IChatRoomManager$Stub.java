package com.renlelia.qixin.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.renlelia.qixin.service.ChatRoom;

/**
 * Service side of the interface. A subclass implements the methods, and onTransact turns each
 * incoming code back into a call on them.
 */
public abstract class IChatRoomManager$Stub extends Binder implements IChatRoomManager
{
    private static final String DESCRIPTOR = "com.renlelia.qixin.service.aidl.IChatRoomManager";
    /**
     * These values must equal the codes the proxy passes to transact and the case labels in
     * onTransact. Both of those use the numbers directly, not these constants.
     */
    static final int TRANSACTION_addChatRoomListener = 2;
    static final int TRANSACTION_addMember = 15;
    static final int TRANSACTION_applyAdmin = 17;
    static final int TRANSACTION_createChatRoom = 11;
    static final int TRANSACTION_deleteChatRoom = 12;
    static final int TRANSACTION_deleteMember = 14;
    static final int TRANSACTION_exitChatRoom = 13;
    static final int TRANSACTION_fireChatRoomChangedListeners = 8;
    static final int TRANSACTION_fireChatRoomDeletedListeners = 10;
    static final int TRANSACTION_fireChatRoomRemovedListeners = 9;
    static final int TRANSACTION_getChatRoom = 1;
    static final int TRANSACTION_getChatRoomById = 6;
    static final int TRANSACTION_getChatRoomByIds = 4;
    static final int TRANSACTION_getChatRoomByJid = 5;
    static final int TRANSACTION_getChatRooms = 7;
    static final int TRANSACTION_giveUpAdmin = 16;
    static final int TRANSACTION_modifyChatRoomInfo = 20;
    static final int TRANSACTION_removeChatRoomListener = 3;
    static final int TRANSACTION_setPrivileges = 19;
    static final int TRANSACTION_transferAdmin = 18;
    
    public IChatRoomManager$Stub() {
        // Registering under the descriptor lets asInterface, in this process, return this object
        // itself instead of a proxy.
        this.attachInterface(this, "com.renlelia.qixin.service.aidl.IChatRoomManager");
    }
    
    /**
     * A null binder gives null. A binder living in this process gives its own implementation, with
     * no marshalling. Any other binder is wrapped in a proxy.
     */
    public static IChatRoomManager asInterface(IBinder binder) {
        IChatRoomManager manager;
        if (null == binder) {
            manager = null;
        }
        else {
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.renlelia.qixin.service.aidl.IChatRoomManager");
            // The instanceof check keeps an object registered under the same descriptor but of
            // another type from being cast.
            if (queryLocalInterface != null && queryLocalInterface instanceof IChatRoomManager) {
                return (IChatRoomManager)queryLocalInterface;
            }
            manager = new IChatRoomManager$Stub$Proxy(binder);
        }
        return manager;
    }
    
    @Override
    public IBinder asBinder() {
        return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, final Parcel reply, final int flags) throws RemoteException {
        switch (code) {
            default: {
                // Unknown codes go to Binder.onTransact. It handles the platform's own codes and
                // returns false for the rest.
                return super.onTransact(code, data, reply, flags);
            }
            // This is IBinder.INTERFACE_TRANSACTION. It answers a descriptor query and, unlike the
            // other cases, checks no token.
            case 1598968902: {
                reply.writeString("com.renlelia.qixin.service.aidl.IChatRoomManager");
                return true;
            }
            case 1: {
                // This rejects a call whose leading token is not this descriptor, before any
                // argument is read.
                data.enforceInterface("com.renlelia.qixin.service.aidl.IChatRoomManager");
                final ChatRoom chatRoom = this.getChatRoom(data.readString());
                // No-exception must be written before the result, to match the proxy calling
                // readException before readInt. If the implementation throws, this line is never
                // reached.
                reply.writeNoException();
                if (chatRoom != null) {
                    reply.writeInt(1);
                    // Flags 1 mark the room as a return value.
                    chatRoom.writeToParcel(reply, 1);
                }
                else {
                    reply.writeInt(0);
                }
                return true;
            }
            case 2: {
                data.enforceInterface("com.renlelia.qixin.service.aidl.IChatRoomManager");
                this.addChatRoomListener(IChatRoomListener$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            case 3: {
                data.enforceInterface("com.renlelia.qixin.service.aidl.IChatRoomManager");
                this.removeChatRoomListener(IChatRoomListener$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            case 4: {
                data.enforceInterface("com.renlelia.qixin.service.aidl.IChatRoomManager");
                // This returns null when the proxy sent a null list.
                this.getChatRoomByIds(data.createStringArrayList());
                reply.writeNoException();
                return true;
            }
            case 5: {
                data.enforceInterface("com.renlelia.qixin.service.aidl.IChatRoomManager");
                this.getChatRoomByJid(data.readString());
                reply.writeNoException();
                return true;
            }
            case 6: {
                data.enforceInterface("com.renlelia.qixin.service.aidl.IChatRoomManager");
                this.getChatRoomById();
                reply.writeNoException();
                return true;
            }
            case 7: {
                data.enforceInterface("com.renlelia.qixin.service.aidl.IChatRoomManager");
                // Java evaluates arguments left to right, so the first readString is jid and the
                // second is iqString, matching the proxy's write order.
                this.getChatRooms(data.readString(), data.readString());
                reply.writeNoException();
                return true;
            }
            case 8: {
                data.enforceInterface("com.renlelia.qixin.service.aidl.IChatRoomManager");
                ChatRoom chatRoom2;
                if (0 != data.readInt()) {
                    chatRoom2 = ChatRoom.CREATOR.createFromParcel(data);
                }
                else {
                    chatRoom2 = null;
                }
                // The room has to be read in full before updatedType. The flag and the room's
                // fields come first in the data.
                this.fireChatRoomChangedListeners(chatRoom2, data.readInt());
                reply.writeNoException();
                return true;
            }
            case 9: {
                data.enforceInterface("com.renlelia.qixin.service.aidl.IChatRoomManager");
                final String jid = data.readString();
                final String participant = data.readString();
                boolean quit = false;
                if (0 != data.readInt()) {
                    quit = true;
                }
                this.fireChatRoomRemovedListeners(jid, participant, quit);
                reply.writeNoException();
                return true;
            }
            case 10: {
                data.enforceInterface("com.renlelia.qixin.service.aidl.IChatRoomManager");
                this.fireChatRoomDeletedListeners(data.readString());
                reply.writeNoException();
                return true;
            }
            case 11: {
                data.enforceInterface("com.renlelia.qixin.service.aidl.IChatRoomManager");
                final boolean created = this.createChatRoom(data.readString(), data.createStringArrayList());
                reply.writeNoException();
                reply.writeInt(created ? 1 : 0);
                return true;
            }
            case 12: {
                data.enforceInterface("com.renlelia.qixin.service.aidl.IChatRoomManager");
                final boolean deleteChatRoom = this.deleteChatRoom(data.readString());
                reply.writeNoException();
                reply.writeInt(deleteChatRoom ? 1 : 0);
                return true;
            }
            case 13: {
                data.enforceInterface("com.renlelia.qixin.service.aidl.IChatRoomManager");
                final boolean exitChatRoom = this.exitChatRoom(data.readString());
                reply.writeNoException();
                reply.writeInt(exitChatRoom ? 1 : 0);
                return true;
            }
            case 14: {
                data.enforceInterface("com.renlelia.qixin.service.aidl.IChatRoomManager");
                final boolean deleteMember = this.deleteMember(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(deleteMember ? 1 : 0);
                return true;
            }
            case 15: {
                data.enforceInterface("com.renlelia.qixin.service.aidl.IChatRoomManager");
                final boolean member = this.addMember(data.readString(), data.createStringArrayList());
                reply.writeNoException();
                reply.writeInt(member ? 1 : 0);
                return true;
            }
            case 16: {
                data.enforceInterface("com.renlelia.qixin.service.aidl.IChatRoomManager");
                final boolean giveUpAdmin = this.giveUpAdmin(data.readString());
                reply.writeNoException();
                reply.writeInt(giveUpAdmin ? 1 : 0);
                return true;
            }
            case 17: {
                data.enforceInterface("com.renlelia.qixin.service.aidl.IChatRoomManager");
                final boolean applyAdmin = this.applyAdmin(data.readString());
                reply.writeNoException();
                reply.writeInt(applyAdmin ? 1 : 0);
                return true;
            }
            case 18: {
                data.enforceInterface("com.renlelia.qixin.service.aidl.IChatRoomManager");
                final boolean transferAdmin = this.transferAdmin(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(transferAdmin ? 1 : 0);
                return true;
            }
            case 19: {
                data.enforceInterface("com.renlelia.qixin.service.aidl.IChatRoomManager");
                final String roomJid = data.readString();
                // The flags are read in the proxy's order: setPrivileges, then allMute, then
                // deleteMember.
                final boolean setPrivileges = 0 != data.readInt();
                final boolean allMute = 0 != data.readInt();
                final boolean deleteMember = 0 != data.readInt();
                final boolean privileges = this.setPrivileges(roomJid, setPrivileges, allMute, deleteMember);
                reply.writeNoException();
                reply.writeInt(privileges ? 1 : 0);
                return true;
            }
            case 20: {
                data.enforceInterface("com.renlelia.qixin.service.aidl.IChatRoomManager");
                final boolean modifyChatRoomInfo = this.modifyChatRoomInfo(data.readString(), data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(modifyChatRoomInfo ? 1 : 0);
                return true;
            }
        }
    }
}
