/*
 * Refreshes the chat screen's views for its chat type after the open chat's organisation is
 * removed.
 */
package com.renlelia.qixin.ui.chat;

class OrgRemovedTask implements Runnable {
	final ChatActivityOrgListener outer;

	OrgRemovedTask(ChatActivityOrgListener c) {
		this.outer = c;
	}

	@Override
	public void run() {
		this.outer.activity.updateViewsForChatType();
	}
}
