/*
 * Passes a room system message to the chat fragment's onMessageArrived; while chatFragment is
 * still null, the message is dropped.
 */
package com.renlelia.qixin.ui.chat;

import com.renlelia.qixin.service.SystemMessage;

class SystemMessageTask implements Runnable {
	final SystemMessage message;
	final ChatActivityRoomListener outer;

	SystemMessageTask(ChatActivityRoomListener c, SystemMessage m) {
		this.outer = c;
		this.message = m;
	}

	@Override
	public void run() {
		if (this.outer.activity.chatFragment != null)
			this.outer.activity.chatFragment.onMessageArrived(this.message);
	}
}
