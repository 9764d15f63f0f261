/*
 * Handles a deleted friend on the chat screen. When the deleted jid is the open chat, it shows a
 * message containing that friend's nickname, refreshes the views and clears the input box.
 */
package com.renlelia.qixin.ui.chat;

import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.xyjt.R;

class FriendDeletedTask implements Runnable {
	final String jid;
	final ChatActivityDeleteFriendsListener outer;

	FriendDeletedTask(ChatActivityDeleteFriendsListener c, String str) {
		this.outer = c;
		this.jid = str;
	}

	@Override
	public void run() {
		if (this.jid.equals(this.outer.activity.jid)) {
			// The dialog is skipped while the activity is finishing, but the views and the input
			// box are still reset.
			if (!this.outer.activity.isFinishing()) {
				String delete_msg = this.outer.activity.getResources()
						.getString(R.string.friend_msg_delete);
				String nickname = VcardHelper.getInstance(this.outer.activity)
						.getNickName(this.outer.activity.jid);
				CommonDialogs.showCancelableMessage(this.outer.activity,
						String.format(delete_msg, new Object[] { nickname }),
						true);
			}
			this.outer.activity.updateViewsForChatType();
			this.outer.activity.messageInput.setText("");
		}
	}
}
