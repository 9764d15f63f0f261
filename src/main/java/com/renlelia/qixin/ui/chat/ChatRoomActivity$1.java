package com.renlelia.qixin.ui.chat;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.OnItemClickListener;

/**
 * Opens the chat screen for the tapped room, titled with its subject.
 */
class ChatRoomActivity$1 implements OnItemClickListener {

	final ChatRoomActivity activity;

	ChatRoomActivity$1(ChatRoomActivity chatroomactivity) {
		super();
		activity = chatroomactivity;
	}

	@Override
	public void onItemClick(RecyclerView recyclerview, View view, int position,
			long l) {
		// The row view's tag must be a Cursor moved to this row. jid and subject are columns of
		// roomProjection.
		Cursor cursor = (Cursor) view.getTag();
		String chatRoomJid = cursor.getString(cursor
				.getColumnIndex("jid"));
		String title = cursor.getString(cursor
				.getColumnIndex("subject"));

		ChatHelper.startChatActivity(activity, com.renlelia.qixin.ui.chat.ChatActivity.class,
				chatRoomJid, title, 2);
	}
}
