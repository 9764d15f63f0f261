/*
 * Shows the room's subject as the visible chat title, and makes the screen treat the chat as that
 * room by setting chatType to 2 and storing the room.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.service.ChatRoom;

class RoomSubjectShowTask implements Runnable {
	final ChatRoom room;
	final ChatActivityRoomListener outer;

	RoomSubjectShowTask(ChatActivityRoomListener c, ChatRoom r) {
		this.outer = c;
		this.room = r;
	}

	@Override
	public void run() {
		outer.activity.chatNameView.setVisibility(View.VISIBLE);
		outer.activity.chatNameView.setText(this.room.getSubject());
		outer.activity.chatType = 2;
		outer.activity.chatRoom = this.room;
	}
}
