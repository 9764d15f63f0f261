/*
 * Fetches archived messages for one chat partner and merges offline file records into the message
 * history. An undismissable progress dialog is shown meanwhile and a success or failure toast
 * afterwards. The dialog is stored on the activity so that completion can dismiss it.
 */
package com.renlelia.qixin.ui.chat;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.widget.Toast;

import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.xyjt.R;

class SyncMessagesTask2 extends AsyncTask<String, String, Boolean> {

	final PersonalChatSettingActivity activity;
	
	SyncMessagesTask2(PersonalChatSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		// If getServiceName throws, the bare participant string is used for the fetch.
		String jid = activity.participant;
		try {
			// 会话类型为8时，补全jid的域名
			if(activity.chatType == 8){
				jid = jid + "@jecorp." + activity.xmppConnection.getServiceName();
			}
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
		// The second call overwrites the flag, so the returned value reflects only the offline
		// file merge. If the archive fetch throws, the flag stays false; if the merge throws, the
		// archive result remains.
		boolean isSyncMessagesSucc = false;
		try {
			// 进行消息漫游
			isSyncMessagesSucc = activity.coreService.getSessionManager().fetchArchiveMessages(1, 0, jid, "");
			// 进行离线文件的记录合并，合并到消息记录
			isSyncMessagesSucc = activity.coreService.getOfflineTransferManager().getOfflineFiles(activity.coreService.getSessionManager(), "", "", 2);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return isSyncMessagesSucc;
	}

	@Override
	protected void onPreExecute() {
		activity.dialog = CommonDialogs.showProgressDialog(
				activity, activity.getResources().getString(R.string.tip), activity.getResources().getString(
						R.string.sync_all_messages_ing));
		// 点击返回键不能退出同步过程
		activity.dialog.setOnKeyListener(new SyncBackKeyListener(this));
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onSyncFinished(result);
	}

	/**
	 * reloadMessage is set true on both success and failure, so the activity reloads messages
	 * either way.
	 */
	protected void onSyncFinished(Boolean result) {
		super.onPostExecute(result);
		//2、重新加载消息
		activity.reloadMessage = true;
		if (activity != null) {
			// The dialog is dismissed only if it is still showing.
			if (activity.dialog != null && activity.dialog.isShowing()) {
				activity.dialog.dismiss();
			}
			CustomToast.makeCustomTextRes(activity, result ? R.string.sync_succ
					: R.string.sync_fail, Toast.LENGTH_SHORT).show();
		}
	}
}
