/*
 * Defines a Binder IPC contract for chat room operations and carries each call between processes.
 * Callers get an implementation from Stub.asInterface. Inside the owning process that is the Stub
 * subclass itself. Elsewhere it is a Proxy that writes the arguments into a Parcel, sends them
 * under a numeric transaction code, and reads back an exception status and any result. On the
 * serving side, Stub.onTransact reads the same fields in the same order, calls the matching
 * abstract method and writes status and result back. Both sides must agree on the descriptor, each
 * method's code and the order and encoding of every field.
 */
package com.renlelia.qixin.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.renlelia.qixin.service.ChatRoom;

import java.util.List;

/**
 * Every method declares RemoteException because a call through a Proxy can fail when the serving
 * process dies or the transaction is not delivered; a Stub subclass called directly in its own
 * process does not go through Binder at all.
 */
public interface IChatRoomManager extends IInterface
{
    /**
     * Code 1. The reply carries a presence int before the room, so a null from the server comes
     * back as null instead of a partly built ChatRoom.
     */
    public ChatRoom getChatRoom(String jid) throws RemoteException;

    /**
     * Code 2. Only the listener's binder crosses the process boundary; the server rebuilds a
     * callable IChatRoomListener from it.
     */
    public void addChatRoomListener(IChatRoomListener listener) throws RemoteException;

    /**
     * Code 3, encoded exactly like addChatRoomListener.
     */
    public void removeChatRoomListener(IChatRoomListener listener) throws RemoteException;

    /**
     * Code 4. This and the next three calls return void, so their reply holds only the exception
     * status and carries no data back to the caller.
     */
    public void getChatRoomByIds(List<String> ids) throws RemoteException;

    public void getChatRoomByJid(String jid) throws RemoteException;

    /**
     * Code 6 sends only the interface token, with no arguments.
     */
    public void getChatRoomById() throws RemoteException;

    /**
     * Code 7, with the two strings written and read in the order jid, then iqString.
     */
    public void getChatRooms(String jid, String iqString) throws RemoteException;

    /**
     * Code 8. A null chatRoom is allowed: it travels as a 0 presence int and reaches the server as
     * null, while updatedType passes through as a raw int.
     */
    public void fireChatRoomChangedListeners(ChatRoom chatRoom, int updatedType) throws RemoteException;

    /**
     * Code 9. The quit flag travels as an int after the two strings.
     */
    public void fireChatRoomRemovedListeners(String jid, String participant, boolean quit) throws RemoteException;

    public void fireChatRoomDeletedListeners(String chatRoomID) throws RemoteException;

    /**
     * Code 11. This and each later method returns a boolean, sent back as int 1 for true and 0 for
     * false after the exception status.
     */
    public boolean createChatRoom(String roomName, List<String> list) throws RemoteException;

    public boolean deleteChatRoom(String jid) throws RemoteException;

    public boolean exitChatRoom(String roomJID) throws RemoteException;

    public boolean deleteMember(String roomJID, String partInJID) throws RemoteException;

    public boolean addMember(String roomJID, List<String> partInList) throws RemoteException;

    public boolean giveUpAdmin(String roomJid) throws RemoteException;

    public boolean applyAdmin(String roomJid) throws RemoteException;

    /**
     * Code 18. The room id goes first and the participant second on both sides.
     */
    public boolean transferAdmin(String roomJid, String partInJid) throws RemoteException;

    /**
     * Code 19. All three flags are plain ints placed after roomJid in parameter order, so a
     * different order on either side would silently hand one flag's value to another.
     */
    public boolean setPrivileges(String roomJid, boolean setPrivileges, boolean allMute, boolean deleteMember) throws RemoteException;

    /**
     * Code 20. The three strings keep parameter order on both sides.
     */
    public boolean modifyChatRoomInfo(String roomJid, String roomName, String roomDescription) throws RemoteException;

    /**
     * Base class for the serving implementation. A subclass supplies the interface methods and is
     * handed out as an IBinder, while onTransact turns incoming parcels into calls on those
     * methods. Because asBinder returns the object itself, one instance acts as both the Binder
     * and the interface.
     */
    public static abstract class Stub extends Binder implements IChatRoomManager
    {
        /**
         * Interface token written at the head of every request and checked by enforceInterface.
         * The literal copies of this string used throughout must stay identical to it, or requests
         * are rejected.
         */
        private static final String DESCRIPTOR = "com.renlelia.qixin.service.aidl.IChatRoomManager";
        /**
         * One transaction code per interface method. The literal cases in onTransact and the codes
         * the Proxy passes to transact use these same numbers, so changing one value means
         * changing it in all three places.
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

        public Stub() {
            // Registering this object under the descriptor makes queryLocalInterface on this
            // Binder return the object itself, which is how asInterface recognizes a caller in the
            // same process.
            this.attachInterface(this, "com.renlelia.qixin.service.aidl.IChatRoomManager");
        }

        /**
         * Turns a binder, such as one delivered to a service connection, into a usable
         * IChatRoomManager. A null binder gives null. A binder that is a Stub in this process is
         * returned as itself, so its calls skip marshalling entirely. Any other binder is wrapped
         * in a new Proxy on every call, and two calls with the same binder yield two Proxy objects
         * sharing that one remote binder.
         */
        public static IChatRoomManager asInterface(IBinder binder) {
            IChatRoomManager manager;
            if (null == binder) {
                manager = null;
            }
            else {
                final IInterface queryLocalInterface = binder.queryLocalInterface("com.renlelia.qixin.service.aidl.IChatRoomManager");
                if (queryLocalInterface != null && queryLocalInterface instanceof IChatRoomManager) {
                    return (IChatRoomManager)queryLocalInterface;
                }
                manager = new Proxy(binder);
            }
            return manager;
        }

        @Override
        public IBinder asBinder() {
            // A Stub is its own Binder, so it returns itself.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, final Parcel reply, final int flags) throws RemoteException {
            switch (code) {
                default: {
                    // Codes not listed here, including other system codes, go to Binder's default
                    // handling, which returns false for codes it does not recognize.
                    return super.onTransact(code, data, reply, flags);
                }
                // This literal equals IBinder.INTERFACE_TRANSACTION. Answering it with the
                // descriptor lets getInterfaceDescriptor on a remote binder report which interface
                // this object serves.
                case 1598968902: {
                    reply.writeString("com.renlelia.qixin.service.aidl.IChatRoomManager");
                    return true;
                }
                case 1: {
                    // enforceInterface throws SecurityException when the token at the head of data
                    // is not this descriptor, so a parcel meant for another interface never
                    // reaches getChatRoom.
                    data.enforceInterface("com.renlelia.qixin.service.aidl.IChatRoomManager");
                    final ChatRoom chatRoom = this.getChatRoom(data.readString());
                    // The status must come before the result, because the Proxy calls
                    // readException before readInt. Writing them in the other order would make the
                    // client read the presence flag as the status.
                    reply.writeNoException();
                    if (chatRoom != null) {
                        reply.writeInt(1);
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the room as
                        // a return value rather than an argument.
                        chatRoom.writeToParcel(reply, 1);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.renlelia.qixin.service.aidl.IChatRoomManager");
                    // readStrongBinder yields a binder for the caller's listener, and asInterface
                    // wraps it so the server can call back into the caller's process.
                    this.addChatRoomListener(IChatRoomListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.renlelia.qixin.service.aidl.IChatRoomManager");
                    this.removeChatRoomListener(IChatRoomListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.renlelia.qixin.service.aidl.IChatRoomManager");
                    // createStringArrayList returns null when the Proxy wrote a null list, so
                    // implementations may receive null here as well as an empty list.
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
                    // Nothing follows the token for this code, so no reads are needed.
                    this.getChatRoomById();
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    data.enforceInterface("com.renlelia.qixin.service.aidl.IChatRoomManager");
                    // Java evaluates arguments left to right, so the first readString becomes jid
                    // and the second becomes iqString, matching the Proxy's write order.
                    this.getChatRooms(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 8: {
                    data.enforceInterface("com.renlelia.qixin.service.aidl.IChatRoomManager");
                    ChatRoom chatRoom2;
                    // The presence int decides whether a room follows. For example, a request for
                    // a null room carries the token, then 0, then updatedType, so when the int is
                    // 0 the next readInt is already updatedType.
                    if (0 != data.readInt()) {
                        chatRoom2 = ChatRoom.CREATOR.createFromParcel(data);
                    }
                    else {
                        chatRoom2 = null;
                    }
                    // updatedType is read only after createFromParcel has consumed the whole room,
                    // so ChatRoom's CREATOR must read exactly what its writeToParcel wrote, or
                    // this int comes from the wrong position.
                    this.fireChatRoomChangedListeners(chatRoom2, data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 9: {
                    data.enforceInterface("com.renlelia.qixin.service.aidl.IChatRoomManager");
                    final String jid = data.readString();
                    final String participant = data.readString();
                    boolean quit = false;
                    // Any nonzero int counts as true here, although the Proxy only ever sends 1 or
                    // 0.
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
                    // roomName is read before the list because the Proxy wrote it first; both
                    // reads finish before createChatRoom runs.
                    final boolean created = this.createChatRoom(data.readString(), data.createStringArrayList());
                    reply.writeNoException();
                    // The result becomes int 1 or 0, and the Proxy reads any nonzero value back as
                    // true.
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
                    // The three flag ints follow the room id in the order setPrivileges, allMute,
                    // deleteMember, and separate locals fix that read order. For example, a call
                    // with true, false, true arrives as ints 1, 0, 1 and is rebuilt in that same
                    // sequence.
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
                    // Relies on left-to-right evaluation to read roomJid, roomName and
                    // roomDescription in the order the Proxy wrote them.
                    final boolean modifyChatRoomInfo = this.modifyChatRoomInfo(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(modifyChatRoomInfo ? 1 : 0);
                    return true;
                }
            }
        }

        private static class Proxy implements IChatRoomManager
        {
            /**
             * The binder every call is sent through; it is set once in the constructor.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Returns the same descriptor the Stub answers with; this method is not part of
             * IChatRoomManager itself.
             */
            public String getInterfaceDescriptor() {
                return "com.renlelia.qixin.service.aidl.IChatRoomManager";
            }

            @Override
            public ChatRoom getChatRoom(final String jid) throws RemoteException {
                // Parcels come from a shared pool. The finally block returns both of them even
                // when transact or readException throws, and the ChatRoom is fully built from
                // reply before recycle runs, because the return value is computed before finally
                // executes.
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.renlelia.qixin.service.aidl.IChatRoomManager");
                    data.writeString(jid);
                    // Flags 0 make this a two-way call: transact blocks until the server's
                    // onTransact has filled the reply, and it throws RemoteException if the remote
                    // process is gone.
                    this.mRemote.transact(1, data, reply, 0);
                    // Rethrows an exception the server wrote in place of writeNoException, so the
                    // readInt that follows is reached only on success.
                    reply.readException();
                    if (0 != reply.readInt()) {
                        return ChatRoom.CREATOR.createFromParcel(reply);
                    }
                    return null;
                }
                finally {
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
                    if (listener != null) {
                        // Only the listener's binder crosses the process boundary, not the
                        // listener object.
                        iBinder = listener.asBinder();
                    }
                    else {
                        iBinder = null;
                    }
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
                    if (chatRoom != null) {
                        data.writeInt(1);
                        chatRoom.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    // updatedType goes after the room so that the server, which reads the room
                    // first, finds it next.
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
                    // quit is encoded as 1 or 0 after both strings, matching the order the server
                    // reads them in.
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
                boolean b = false;
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.renlelia.qixin.service.aidl.IChatRoomManager");
                    data.writeString(roomName);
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
    }
}
