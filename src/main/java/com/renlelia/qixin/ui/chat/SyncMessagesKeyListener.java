/*
 * Consumes the Back key for the sync progress dialog so it stays open until SyncMessagesTask
 * dismisses it; other keys pass through.
 */
package com.renlelia.qixin.ui.chat;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SyncMessagesKeyListener implements DialogInterface.OnKeyListener {
	final SyncMessagesTask outer;

	SyncMessagesKeyListener(SyncMessagesTask t) {
		this.outer = t;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
}
