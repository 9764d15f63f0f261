/*
 * Consumes the Back key for ChatRoomMemberTask's progress dialog by returning true for it, so Back
 * does not close the dialog; other keys pass through.
 */
package com.renlelia.qixin.ui.chat;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MemberTaskKeyListener implements DialogInterface.OnKeyListener {
	final ChatRoomMemberTask outer;

	MemberTaskKeyListener(ChatRoomMemberTask c) {
		this.outer = c;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
}
