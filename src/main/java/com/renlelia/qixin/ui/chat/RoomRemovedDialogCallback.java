/*
 * When OK is pressed on the room-removed dialog, runs the base callback and then closes the chat
 * screen through ActivityNavigator.
 */
package com.renlelia.qixin.ui.chat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renlelia.qixin.utils.ActivityNavigator;

class RoomRemovedDialogCallback extends MaterialDialog.ButtonCallback {
	final RoomRemovedDialogTask outer;

	RoomRemovedDialogCallback(RoomRemovedDialogTask t) {
		this.outer = t;
	}

	@Override
	public void onPositive(MaterialDialog dialog) {
		super.onPositive(dialog);
		ActivityNavigator.closeActivity(this.outer.outer.activity);
	}
}
