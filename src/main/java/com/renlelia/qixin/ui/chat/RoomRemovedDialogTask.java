/*
 * Shows the room-removal reason in a light-themed, non-cancelable dialog. Because Back and outside
 * taps cannot dismiss it, OK is the only way out, and OK closes the chat screen.
 */
package com.renlelia.qixin.ui.chat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.renlelia.xyjt.R;

class RoomRemovedDialogTask implements Runnable {
	final String reason;
	final ChatActivityRoomListener outer;

	RoomRemovedDialogTask(ChatActivityRoomListener c, String s) {
		this.outer = c;
		this.reason = s;
	}

	@Override
	public void run() {
		new MaterialDialog.Builder(this.outer.activity)
				.theme(Theme.LIGHT).title(R.string.tip).content(this.reason)
				.cancelable(false).positiveText(R.string.ok)
				.callback(new RoomRemovedDialogCallback(this)).show();
	}
}
