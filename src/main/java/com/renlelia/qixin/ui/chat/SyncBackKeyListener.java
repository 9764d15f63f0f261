/*
 * Keeps the sync progress dialog open by consuming the back key.
 */
package com.renlelia.qixin.ui.chat;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SyncBackKeyListener implements DialogInterface.OnKeyListener {
	final SyncMessagesTask2 task;

	SyncBackKeyListener(SyncMessagesTask2 task) {
		this.task = task;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning true marks back as handled so the dialog is not cancelled; any other key
		// returns false and gets default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return false;
		}
	}
}
