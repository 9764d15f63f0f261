/*
 * Forwards every presence change to the chat screen's messageHelper as a PresenceUpdateTask;
 * matching against the open contact happens in that task, not here.
 */
package com.renlelia.qixin.ui.chat;

import com.renlelia.qixin.service.PresenceAdapter;
import com.renlelia.qixin.ui.listener.PresenceListener;

class ChatActivityPresenceListener extends PresenceListener {
	final ChatActivity activity;

	ChatActivityPresenceListener(ChatActivity a) {
		this.activity = a;
	}

	@Override
	public void onPresenceChanged(PresenceAdapter presenceAdapter) {
		activity.messageHelper.post(new PresenceUpdateTask(this, presenceAdapter));
	}
}
