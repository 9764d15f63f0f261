package com.renlelia.qixin.ui.chat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renlelia.xyjt.R;

/**
 * Confirm-dialog callback from showConfirmDialog. role selects the ChatRoomMemberTask action that
 * is run on memberJid.
 */
class ChatRoomCheckAllActivity$3 extends MaterialDialog.ButtonCallback {

	final ChatRoomCheckAllActivity activity;
	final String role;
	final String memberJid;

	@Override
	public void onNegative(MaterialDialog materialdialog) {
		super.onNegative(materialdialog);
	}

	@Override
	public void onPositive(MaterialDialog materialdialog) {
		super.onPositive(materialdialog);
		// Roles not matched here do nothing on confirm, and cancel only dismisses the dialog.
		if (role.equals("delete_member")
				|| role.equals("add_member")) {
			new ChatRoomMemberTask(activity,
					activity.getResources()
							.getString(
									R.string.delete_member),
					memberJid).execute(new String[] { "delete_member" });
		} else if (role.equals("transfer_admin")) {
			(new ChatRoomMemberTask(activity, activity
					.getResources().getString(
							R.string.modifying_right),
					memberJid)).execute(new String[] { "transfer_admin" });
		}
	}

	ChatRoomCheckAllActivity$3(ChatRoomCheckAllActivity chatroomcheckallactivity,
			String s, String s1) {
		super();
		activity = chatroomcheckallactivity;
		role = s;
		memberJid = s1;
	}
}
