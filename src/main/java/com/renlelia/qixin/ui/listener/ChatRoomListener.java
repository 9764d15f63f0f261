/*
 * Empty Binder stub for group-chat callbacks: a room changed with a change id, a member removed, a
 * room deleted, and system messages. Subclasses override only what they handle.
 */
package com.renlelia.qixin.ui.listener;

import android.os.RemoteException;

import com.renlelia.qixin.service.ChatRoom;
import com.renlelia.qixin.service.SystemMessage;
import com.renlelia.qixin.service.aidl.IChatRoomListener;

/**
 * 提供service访问 更新UI的回调（群聊）
 */

public class ChatRoomListener extends IChatRoomListener.Stub {

    @Override
    public void onChatRoomChanged(final ChatRoom room, int change_id) {
    }

    @Override
    public void onChatRoomRemoved(String roomJid, String memberJid, boolean isCurrentUser) {

    }

    /**
     * This is the only method here that declares RemoteException, so only its overrides may throw
     * it.
     */
    @Override
    public void onSystemMessage(SystemMessage msg) throws RemoteException {
    }

    @Override
    public void onChatRoomDeleted(String roomJid) {

    }

}
