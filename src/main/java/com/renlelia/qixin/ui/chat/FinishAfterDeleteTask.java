/*
 * Refreshes the chat screen's views for its current chat type after a delete-friend message.
 */
package com.renlelia.qixin.ui.chat;

class FinishAfterDeleteTask implements Runnable {
	final ChatActivityDeleteFriendsListener outer;

	FinishAfterDeleteTask(ChatActivityDeleteFriendsListener c) {
		this.outer = c;
	}

	@Override
	public void run() {
		this.outer.activity.updateViewsForChatType();
	}
}
