package com.renlelia.qixin.ui.chat;

import android.os.AsyncTask;
import android.os.RemoteException;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.xyjt.R;

/**
 * Runs one room-setting action off the UI thread. Each action reads its input from activity
 * fields, such as addedMembers, deleteMemberJid, escapedSubject, escapedDesc, the pending flags or
 * participantJid. These must be filled before execute().
 */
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
		// execute()'s first argument chooses the work. It is stored in activity.currentAction so
		// that handleResult can branch on it.
		this.activity.currentAction = types[0];
		boolean result = false;
		try {
			// An unrecognised action leaves the result false and takes the failure path.
			if (this.activity.currentAction.equals("giveup_admin"))
				result = this.activity.chatRoomManager
						.giveUpAdmin(this.activity.chatRoom.getChatRoomJid());
			else if (this.activity.currentAction.equals("get_admin"))
				result = this.activity.chatRoomManager
						.applyAdmin(this.activity.chatRoom.getChatRoomJid());
			else if (this.activity.currentAction.equals("exit_room"))
				result = this.activity.chatRoomManager.exitChatRoom(this.activity.chatRoom.getChatRoomJid());
			else if (this.activity.currentAction.equals("delete_room"))
				result = this.activity.chatRoomManager.deleteChatRoom(this.activity.chatRoom.getChatRoomJid());
			else if (this.activity.currentAction.equals("add_member"))
				result = this.activity.chatRoomManager.addMember(this.activity.chatRoom.getChatRoomJid(), this.activity.addedMembers);
			else if (this.activity.currentAction.equals("delete_member"))
				result = this.activity.chatRoomManager.deleteMember(this.activity.chatRoom.getChatRoomJid(), this.activity.deleteMemberJid);
			else if (this.activity.currentAction.equals("modify_subject"))
				result = this.activity.chatRoomManager.modifyChatRoomInfo(this.activity.chatRoom.getChatRoomJid(), this.activity.escapedSubject,
						this.activity.chatRoom.getDescription());
			else if (this.activity.currentAction.equals("modify_desc"))
				result = this.activity.chatRoomManager.modifyChatRoomInfo(this.activity.chatRoom.getChatRoomJid(), this.activity.chatRoom.getSubject(),
						this.activity.escapedDesc);
			else if (this.activity.currentAction.equals("set_permission"))
				result = this.activity.chatRoomManager.setPrivileges(this.activity.chatRoom.getChatRoomJid(), this.activity.pendingInviteFlag,
						this.activity.pendingExitFlag, this.activity.pendingConfFlag);
			else if (this.activity.currentAction.equals("add_topcontact"))
				result = this.activity.topContactManager.addTopContacts(this.activity.participantJid);
			else if (this.activity.currentAction.equals("del_topcontact"))
				result = this.activity.topContactManager.deleteTopContacts(this.activity.participantJid);
		}
		catch (RemoteException e) {
			// A RemoteException leaves the result false, which shows the network_wrong toast.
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
				// exit_room, giveup_admin, get_admin, delete_room and add_member need no view
				// update here; only currentAction is cleared.
				if (!this.activity.currentAction.equals("exit_room")) {
					if (this.activity.currentAction.equals("delete_member"))
						this.activity.cancelDeleteMode();
					else if (this.activity.currentAction.equals("modify_subject"))
						this.activity.updateSubject(this.activity.pendingSubject);
					else if (this.activity.currentAction.equals("modify_desc"))
						this.activity.updateSubject(this.activity.pendingSubject);
					else if (this.activity.currentAction.equals("set_permission"))
						this.activity.onCheckChanged(isSucc.booleanValue());
					else if (this.activity.currentAction.equals("add_topcontact"))
						this.activity.onCheckChanged(isSucc.booleanValue());
					else if (this.activity.currentAction.equals("del_topcontact"))
						this.activity.onCheckChanged(isSucc.booleanValue());
				}
				// currentAction is cleared on both paths so that a later result is not read
				// against an old action.
				this.activity.currentAction = "";
			} else {
				CustomToast.makeCustomTextRes(this.activity, R.string.network_wrong, 0).show();
				// On failure the subject and description fields go back to the activity's subject
				// and desc. The checkbox actions receive false through onCheckChanged.
				if (this.activity.currentAction.equals("modify_subject"))
					this.activity.subjectText.setText(this.activity.subject);
				else if (this.activity.currentAction.equals("modify_desc"))
					this.activity.descText.setText(this.activity.desc);
				else if (this.activity.currentAction.equals("set_permission"))
					this.activity.onCheckChanged(isSucc.booleanValue());
				else if (this.activity.currentAction.equals("add_topcontact"))
					this.activity.onCheckChanged(isSucc.booleanValue());
				else if (this.activity.currentAction.equals("del_topcontact"))
					this.activity.onCheckChanged(isSucc.booleanValue());
				this.activity.currentAction = "";
			}
		}
	}
}
