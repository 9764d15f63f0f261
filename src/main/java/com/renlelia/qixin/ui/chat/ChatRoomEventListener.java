/*
 * Forwards chat room callbacks to the settings activity's UI handler, but only for the room whose
 * JID equals the activity's mJid. A change is posted with the event code as the message type. A
 * removal is posted only when the server reported it and the settings screen is not the top
 * activity.
 */
package com.renlelia.qixin.ui.chat;

import android.os.Message;

import com.renlelia.qixin.service.ChatRoom;
import com.renlelia.qixin.ui.listener.ChatRoomListener;
import com.renlelia.qixin.utils.ChatHelper;

class ChatRoomEventListener extends ChatRoomListener {
	
	final ChatRoomSettingActivity activity;
	
	ChatRoomEventListener(ChatRoomSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onChatRoomChanged(ChatRoom chatRoom, int event) {
		if (chatRoom == null) {
			return;
		}

		if (chatRoom.getChatRoomJid().equals(activity.mJid)) {
			Message msg = activity.mUiHandler.obtainMessage();
			msg.what = event;
			msg.obj = chatRoom;
			activity.mUiHandler.sendMessage(msg);
		}
	}

	@Override
	public void onChatRoomRemoved(String userName, String roomName,	boolean serverNotify) {
		// userName, not roomName, is compared against mJid here; roomName is the value that gets
		// sent on.
		if (userName.equals(activity.mJid) && serverNotify) {
			if (!ChatHelper.isTopActivity(activity, ChatRoomSettingActivity.class.getSimpleName())) {
				Message msg = activity.mUiHandler.obtainMessage();
				msg.obj = roomName;
				msg.what = 11;
				activity.mUiHandler.sendMessage(msg);
			}
		}
	}
}
