/*
 * Relays changes to the room shown in ChatRoomCheckAllActivity to its handler as a Message, with
 * what set to the state and obj set to the room. Changes to other rooms, and all room removals,
 * are ignored.
 */
package com.renlelia.qixin.ui.chat;

import android.os.Message;

import com.renlelia.qixin.service.ChatRoom;
import com.renlelia.qixin.ui.listener.ChatRoomListener;

class ChatRoomCheckAllListener extends ChatRoomListener {
	final ChatRoomCheckAllActivity activity;

	ChatRoomCheckAllListener(ChatRoomCheckAllActivity a) {
		this.activity = a;
	}

	@Override
	public void onChatRoomChanged(ChatRoom room, int state) {
		if ((room != null) && (room.getChatRoomJid().equals(this.activity.chatRoomJid))) {
			Message message = this.activity.handler.obtainMessage();
			message.what = state;
			message.obj = room;
			this.activity.handler.sendMessage(message);
		}
	}

	@Override
	public void onChatRoomRemoved(String roomJid, String reason, boolean isKick) {
	}
}
