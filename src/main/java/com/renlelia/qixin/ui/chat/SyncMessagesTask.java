/*
 * Fetches the archived messages and the shared files for ChatRoomSettingActivity's jid in the
 * background behind a progress dialog. Afterwards it marks the activity to reload its messages,
 * closes the dialog and reports success or failure in a toast.
 */
package com.renlelia.qixin.ui.chat;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.widget.Toast;

import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.xyjt.R;

class SyncMessagesTask extends AsyncTask<String, Integer, Boolean> {
	final ChatRoomSettingActivity activity;

	SyncMessagesTask(ChatRoomSettingActivity a) {
		this.activity = a;
	}

	@Override
	protected void onPreExecute() {
		this.activity.loadingDialog = CommonDialogs.showProgressDialog(this.activity, this.activity.getResources().getString(R.string.tip), this.activity.getResources().getString(R.string.sync_all_messages_ing));

		this.activity.loadingDialog.setOnKeyListener(new SyncMessagesKeyListener(this));
	}

	@Override
	protected Boolean doInBackground(String[] params) {
		boolean result = false;
		try {
			result = this.activity.mCoreService.getSessionManager().fetchArchiveMessages(1, 0, this.activity.mJid, "");

			// result is overwritten here, so the toast reflects only the shared-files call. A
			// RemoteException stops at the call that threw and keeps whatever result held at that
			// point.
			result = this.activity.mCoreService.getOfflineTransferManager().getSharedOwnFiles(this.activity.mCoreService.getSessionManager(), "", this.activity.mJid, 2);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return Boolean.valueOf(result);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		handleSyncResult(result);
	}

	protected void handleSyncResult(Boolean result) {
		super.onPostExecute(result);
		if (this.activity != null) {
			// reloadMessage is set whether or not the sync succeeded.
			this.activity.reloadMessage = true;
			if ((this.activity.loadingDialog != null) && (this.activity.loadingDialog.isShowing())) {
				this.activity.loadingDialog.dismiss();
			}
			CustomToast.makeCustomTextRes(this.activity, result.booleanValue() ? R.string.sync_succ : R.string.sync_fail, Toast.LENGTH_SHORT).show();
		}
	}
}
