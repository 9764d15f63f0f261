/*
 * Applies one presence change to the chat screen if it belongs to the open contact, updating the
 * status label and storing the status in presenceState.
 */
package com.renlelia.qixin.ui.chat;

import com.renlelia.qixin.service.PresenceAdapter;
import com.renlelia.qixin.utils.ChatHelper;

import org.jivesoftware.smack.util.StringUtils;

class PresenceUpdateTask implements Runnable {
	final PresenceAdapter adapter;
	final ChatActivityPresenceListener outer;

	PresenceUpdateTask(ChatActivityPresenceListener c, PresenceAdapter a) {
		this.outer = c;
		this.adapter = a;
	}

	@Override
	public void run() {
		// The sender's resource is stripped with parseBareAddress before comparing, so a presence
		// from any resource of the contact matches jid.
		if ((this.adapter != null)
				&& (StringUtils.parseBareAddress(this.adapter.getFrom()).equals(this.outer.activity.jid))) {
			this.outer.activity.chatStatusView.setText(ChatHelper.getPresenceStatusText(
					this.outer.activity, this.adapter.getStatus()));
			this.outer.activity.presenceState = this.adapter.getStatus();
		}
	}
}
