/*
 * Runs one member action on ChatRoomCheckAllActivity's room off the UI thread: either removing a
 * member or transferring admin to them, chosen by the string passed to execute(). A progress
 * dialog is shown first, and the chat-room manager call runs in the background. The result
 * dismisses the dialog and then either opens ChatRoomSettingActivity after a transfer or shows a
 * failure toast.
 */
package com.renlelia.qixin.ui.chat;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.widget.Toast;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.xyjt.R;

class ChatRoomMemberTask extends AsyncTask<String, Integer, Boolean> {
	final ChatRoomCheckAllActivity activity;
	String title = "";
	String memberJid = "";
	String action = "";

	public ChatRoomMemberTask(ChatRoomCheckAllActivity activity, String title, String memberJid) {
		this.activity = activity;
		this.title = title;
		this.memberJid = memberJid;
	}

	@Override
	protected void onPreExecute() {
		this.activity.dialog = CommonDialogs.showProgressDialog(this.activity, this.activity.getResources().getString(R.string.tip),
				this.title);

		// The key listener consumes Back, so the dialog stays up until the task finishes.
		this.activity.dialog.setOnKeyListener(new MemberTaskKeyListener(this));
	}

	@Override
	protected Boolean doInBackground(String[] types) {
		this.action = types[0];
		boolean result = false;
		try {
			// Any action other than these two names leaves result false and leads to the failure
			// toast; a RemoteException does the same.
			if (this.action.equals("delete_member"))
				result = this.activity.coreService.getChatRoomManager().deleteMember(this.activity.chatRoomJid, this.memberJid);
			else if (this.action.equals("transfer_admin"))
				result = this.activity.coreService.getChatRoomManager().transferAdmin(this.activity.chatRoomJid, this.memberJid);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return Boolean.valueOf(result);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		handleResult(result);
	}

	protected void handleResult(Boolean result) {
		super.onPostExecute(result);
		if (this.activity == null) {
			JeLog.d(ChatRoomCheckAllActivity.TAG, "getActivity called, but is null ");
		} else {

			if (this.activity.dialog.isShowing()) {
				this.activity.dialog.dismiss();
			}
			if (result.booleanValue()) {

				// A successful delete changes nothing else here. A successful transfer starts the
				// settings screen with the transfer_admin extra set to true and finishes this one.
				if (this.action.equals("transfer_admin")) {
					Intent intent = new Intent(this.activity, ChatRoomSettingActivity.class);

					intent.putExtra(this.action, true);
					this.activity.startActivity(intent);
					this.activity.finish();
				}
			}
			else {

				CustomToast.makeCustomTextRes(this.activity, R.string.do_fail, Toast.LENGTH_SHORT).show();
			}
			// action is cleared after every result, successful or not.
			this.action = "";
		}
	}
}
