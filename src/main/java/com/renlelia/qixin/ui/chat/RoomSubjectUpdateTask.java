/*
 * Replaces the chat title with the room's current subject; title visibility, chatType and chatRoom
 * are left unchanged.
 */
package com.renlelia.qixin.ui.chat;

import com.renlelia.qixin.service.ChatRoom;

class RoomSubjectUpdateTask implements Runnable {
	final ChatRoom room;
	final ChatActivityRoomListener outer;

	RoomSubjectUpdateTask(ChatActivityRoomListener c, ChatRoom r) {
		this.outer = c;
		this.room = r;
	}

	@Override
	public void run() {
		this.outer.activity.chatNameView.setText(this.room.getSubject());
	}
}
