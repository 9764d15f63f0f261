/*
 * In the background, refreshes the local contact store when the system contact version has
 * changed, queues every local phone number on the activity, and asks the contact manager which
 * numbers belong to registered users. It then posts message 1 to mainHandler. A missing contact
 * permission instead shows a cancelable dialog on the main looper.
 */
package com.renlelia.qixin.ui;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.renlelia.qixin.exception.NoPermissionException;
import com.renlelia.qixin.providers.LocalContactStore;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

import java.util.List;

class PersonalContactLoadTask extends AsyncTask<List<String>, Void, String> {
	final PersonalContactActivity activity;

	PersonalContactLoadTask(PersonalContactActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(List<String>... params) {
		// When started from PersonalServiceConnection, params[0] is the activity's pendingJids
		// list, so the numbers added below are the ones sent to getUsersWithPhoneNum.
		try {
			/* 首先要判断有没有插入或删除rawContact,并及时更新本地数据库 */
			String oldVersion = PreferenceStore.getSysContactVersion(activity);
			String version = LocalContactStore.getInstance(activity).getRawContactVersions();
			PreferenceStore.saveSysContactVersion(activity, version);
			// The new version is saved before the comparison; for example, with v1 stored and v2
			// current, v2 is saved and the store refreshes, and the next run sees v2 twice and
			// skips the refresh. oldVersion must be non-null.
			if (!oldVersion.equals(version)) {
				LocalContactStore.getInstance(activity).refreshLocalContacts();
			}

			// Get all phone numbers of local contacts.
			activity.pendingJids.addAll(LocalContactStore.getInstance(activity).getPhoneNumList());

			// Get jid of contacts who are registered user.
			activity.contactManager.getUsersWithPhoneNum(params[0]);

			// Send message to main thread for updating adapter.
			if (activity.mainHandler != null) {
				// Posted only when mainHandler exists; a RemoteException earlier skips it.
				Message msg = activity.mainHandler.obtainMessage();
				msg.what = 1;
				activity.mainHandler.sendMessage(msg);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NoPermissionException e) {
			// 部分手机没有联系人读取权限时，弹框提示
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Posted to the main looper because doInBackground runs off the UI thread.
					CommonDialogs.showCancelableMessage(activity,
							activity.getResources().getString(R.string.cannot_read_contacts), true);
				}
			});
		}
		// Always null; outcomes are reported only through mainHandler or the dialog.
		return null;
	}
}
