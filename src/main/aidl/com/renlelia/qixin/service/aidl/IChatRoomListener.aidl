package com.renlelia.qixin.service.aidl;

import com.renlelia.qixin.service.ChatRoom;
import com.renlelia.qixin.service.SystemMessage;

/**
 * Told about changes of the chat rooms the user belongs to.
 */
interface IChatRoomListener {
    void onChatRoomChanged(in ChatRoom room, int change_id);
    void onChatRoomRemoved(String roomJid, String memberJid, boolean isCurrentUser);
    void onSystemMessage(in SystemMessage msg);
    void onChatRoomDeleted(String roomJid);
}
