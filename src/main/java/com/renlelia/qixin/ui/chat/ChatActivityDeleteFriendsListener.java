/*
 * Relays delete-friend callbacks to the chat screen by posting Runnable tasks on its
 * messageHelper, so view changes run there rather than inside the callback.
 */
package com.renlelia.qixin.ui.chat;

import com.renlelia.qixin.ui.listener.DeleteFriendsListener;

import java.util.List;

class ChatActivityDeleteFriendsListener extends DeleteFriendsListener {
	final ChatActivity activity;

	ChatActivityDeleteFriendsListener(ChatActivity a) {
		this.activity = a;
	}

	@Override
	public void onReceivedDeleteFriend(String friend) {
		activity.messageHelper.post(new FriendDeletedTask(this, friend));
	}

	@Override
	public void onDoDeleteFriendMsg(List<String> numbers) {
		// The numbers list is not read, so any delete-friend message refreshes the views.
		activity.messageHelper.post(new FinishAfterDeleteTask(this));
	}
}
