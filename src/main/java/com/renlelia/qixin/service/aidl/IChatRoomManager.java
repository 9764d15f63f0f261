package com.renlelia.qixin.service.aidl;

import android.os.IInterface;
import android.os.RemoteException;

import com.renlelia.qixin.service.ChatRoom;

import java.util.List;

/**
 * Chat room operations that can be called across a Binder boundary. Each method can throw
 * RemoteException when the call goes to another process and that process fails or dies.
 */
public interface IChatRoomManager extends IInterface
{
    public ChatRoom getChatRoom(String jid) throws RemoteException;

    public void addChatRoomListener(IChatRoomListener listener) throws RemoteException;

    public void removeChatRoomListener(IChatRoomListener listener) throws RemoteException;

    /**
     * The lookup methods that return void hand back nothing through this interface. Only
     * getChatRoom returns a room to the caller.
     */
    public void getChatRoomByIds(List<String> ids) throws RemoteException;

    public void getChatRoomByJid(String jid) throws RemoteException;

    public void getChatRoomById() throws RemoteException;

    public void getChatRooms(String jid, String iqString) throws RemoteException;

    public void fireChatRoomChangedListeners(ChatRoom chatRoom, int updatedType) throws RemoteException;

    public void fireChatRoomRemovedListeners(String jid, String participant, boolean quit) throws RemoteException;

    public void fireChatRoomDeletedListeners(String chatRoomID) throws RemoteException;

    /**
     * Each boolean result travels as an int. The stub writes 1 or 0, and the proxy reads any
     * nonzero value as true.
     */
    public boolean createChatRoom(String roomName, List<String> list) throws RemoteException;

    public boolean deleteChatRoom(String jid) throws RemoteException;

    public boolean exitChatRoom(String roomJID) throws RemoteException;

    public boolean deleteMember(String roomJID, String partInJID) throws RemoteException;

    public boolean addMember(String roomJID, List<String> partInList) throws RemoteException;

    public boolean giveUpAdmin(String roomJid) throws RemoteException;

    public boolean applyAdmin(String roomJid) throws RemoteException;

    public boolean transferAdmin(String roomJid, String partInJid) throws RemoteException;

    /**
     * The three flags go out as separate ints in this order. The stub reads them back by position,
     * so the names only matter on each side.
     */
    public boolean setPrivileges(String roomJid, boolean setPrivileges, boolean allMute, boolean deleteMember) throws RemoteException;

    public boolean modifyChatRoomInfo(String roomJid, String roomName, String roomDescription) throws RemoteException;
}
