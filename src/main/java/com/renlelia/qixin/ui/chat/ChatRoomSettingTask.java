/*
 * Performs one chat-room setting change for ChatRoomSettingActivity in the background and then
 * updates that screen. The action name passed to execute() picks a call on the room manager or the
 * top-contact manager. Inputs such as the escaped subject, the added members or the privilege
 * flags are read from fields the activity sets beforehand. handleResult uses the same name, kept
 * in activity.text, to update or roll back the matching view.
 */
package com.renlelia.qixin.ui.chat;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.widget.Toast;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.xyjt.R;

class ChatRoomSettingTask extends AsyncTask<String, Integer, Boolean> {
	final ChatRoomSettingActivity activity;
	String action = "";

	public ChatRoomSettingTask(ChatRoomSettingActivity a, String type) {
		this.activity = a;
		this.action = type;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Boolean doInBackground(String[] types) {
		// execute()'s first argument chooses the work. It is stored in activity.text so
		// that handleResult can branch on it.
		this.activity.text = types[0];
		// An unknown action name or a RemoteException leaves result false, which handleResult
		// treats as a failed call.
		boolean result = false;
		try {
			// Subject and description are always sent together: modify_subject keeps the room's
			// current description and modify_desc keeps its current subject. The escaped values
			// are sent, while the pending values are what the screen shows on success.
			if (this.activity.text.equals("giveup_admin"))
				result = this.activity.mIChatRoomManager
						.giveUpAdmin(this.activity.mChatRoom.getChatRoomJid());
			else if (this.activity.text.equals("get_admin"))
				result = this.activity.mIChatRoomManager
						.applyAdmin(this.activity.mChatRoom.getChatRoomJid());
			else if (this.activity.text.equals("exit_room"))
				result = this.activity.mIChatRoomManager.exitChatRoom(this.activity.mChatRoom.getChatRoomJid());
			else if (this.activity.text.equals("delete_room"))
				result = this.activity.mIChatRoomManager.deleteChatRoom(this.activity.mChatRoom.getChatRoomJid());
			else if (this.activity.text.equals("add_member"))
				result = this.activity.mIChatRoomManager.addMember(this.activity.mChatRoom.getChatRoomJid(), this.activity.addedMembers);
			else if (this.activity.text.equals("delete_member"))
				result = this.activity.mIChatRoomManager.deleteMember(this.activity.mChatRoom.getChatRoomJid(), this.activity.deleteMemberJid);
			else if (this.activity.text.equals("modify_subject"))
				result = this.activity.mIChatRoomManager.modifyChatRoomInfo(this.activity.mChatRoom.getChatRoomJid(), this.activity.escapedSubject,
						this.activity.mChatRoom.getDescription());
			else if (this.activity.text.equals("modify_desc"))
				result = this.activity.mIChatRoomManager.modifyChatRoomInfo(this.activity.mChatRoom.getChatRoomJid(), this.activity.mChatRoom.getSubject(),
						this.activity.escapedDesc);
			else if (this.activity.text.equals("set_permission"))
				result = this.activity.mIChatRoomManager.setPrivileges(this.activity.mChatRoom.getChatRoomJid(), this.activity.pendingInviteFlag,
						this.activity.pendingExitFlag, this.activity.pendingConfFlag);
			else if (this.activity.text.equals("add_topcontact"))
				result = this.activity.mTopContactManager.addTopContacts(this.activity.mJid);
			else if (this.activity.text.equals("del_topcontact"))
				result = this.activity.mTopContactManager.deleteTopContacts(this.activity.mJid);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		return Boolean.valueOf(result);
	}

	@Override
	protected void onPostExecute(Boolean isSucc) {
		handleResult(isSucc);
	}

	protected void handleResult(Boolean isSucc) {
		super.onPostExecute(isSucc);
		if (this.activity == null) {
			JeLog.d(ChatRoomSettingActivity.TAG, "getActivity called, but is null ");
		} else {
			if (isSucc.booleanValue()) {
				// On success, exit_room and the actions without a branch below only clear
				// activity.text. The other actions refresh their view, and the three switch-style
				// actions pass true to onCheckChanged.
				if (!this.activity.text.equals("exit_room")) {
					if (this.activity.text.equals("delete_member"))
						this.activity.cancelDeleteMode();
					else if (this.activity.text.equals("modify_subject"))
						this.activity.updateSubject(this.activity.pendingSubject);
					else if (this.activity.text.equals("modify_desc"))
						this.activity.updateDesc(this.activity.pendingDesc);
					else if (this.activity.text.equals("set_permission"))
						this.activity.onCheckChanged(isSucc.booleanValue());
					else if (this.activity.text.equals("add_topcontact"))
						this.activity.onCheckChanged(isSucc.booleanValue());
					else if (this.activity.text.equals("del_topcontact"))
						this.activity.onCheckChanged(isSucc.booleanValue());
				}
				// text is reset on both paths, so a later task never sees the previous action
				// name.
				this.activity.text = "";
			} else {
				// On failure the subject or description field is reset to the last confirmed
				// mSubject or mDesc, and the switch-style actions get onCheckChanged(false).
				CustomToast.makeCustomTextRes(this.activity, R.string.network_wrong, Toast.LENGTH_SHORT).show();
				if (this.activity.text.equals("modify_subject"))
					this.activity.subjectText.setText(this.activity.mSubject);
				else if (this.activity.text.equals("modify_desc"))
					this.activity.descText.setText(this.activity.mDesc);
				else if (this.activity.text.equals("set_permission"))
					this.activity.onCheckChanged(isSucc.booleanValue());
				else if (this.activity.text.equals("add_topcontact"))
					this.activity.onCheckChanged(isSucc.booleanValue());
				else if (this.activity.text.equals("del_topcontact"))
					this.activity.onCheckChanged(isSucc.booleanValue());
				this.activity.text = "";
			}
		}
	}
}
