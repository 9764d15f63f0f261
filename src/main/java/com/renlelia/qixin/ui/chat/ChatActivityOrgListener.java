/*
 * Watches organisation-removal events and, only when the sender equals the open chat's jid, posts
 * an OrgRemovedTask that refreshes the chat views.
 */
package com.renlelia.qixin.ui.chat;

import com.renlelia.qixin.ui.listener.NewOrgListener;

class ChatActivityOrgListener extends NewOrgListener {
	final ChatActivity activity;

	ChatActivityOrgListener(ChatActivity a) {
		this.activity = a;
	}

	@Override
	public void onReceiveOrgRemove(String from, String subject, String orgId,
			String orgType, String notice) {
		if (this.activity.jid.equals(from))
			activity.messageHelper.post(new OrgRemovedTask(this));
	}
}
