/*
 * After an org update, asks the vcard manager for tenement vcards changed since the last stored
 * sync date. It then stores the current time, shifted by the saved server offset, as the new fetch
 * stamp.
 */
package com.renlelia.qixin.ui;

import android.os.AsyncTask;
import android.os.RemoteException;

import com.renlelia.qixin.utils.DateUtils;
import com.renlelia.qixin.utils.PreferenceStore;

import java.util.Date;

class OrgVcardSyncTask extends AsyncTask<Void, Integer, Void> {
	final OrgContactActivity activity;

	OrgVcardSyncTask(OrgContactActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		// 组织架构同步成功后，同步vcard信息
		Date lastFetchDate = DateUtils.getVcardSyncDate(activity);
		// With no previous sync date, nothing is fetched and the stamp is left unchanged.
		if (lastFetchDate != null) {
			String typeVersion = DateUtils.DATE_FORMAT.get().format(lastFetchDate);
			try {
				activity.vcardManager
						.getChangedVCards("tenement", activity.tenementId,
								"version", typeVersion, 0);
				// The stamp is saved only after getChangedVCards returns without a
				// RemoteException.
				PreferenceStore.saveLastFetchVcardStamp(activity, new Date(new Date().getTime()
						+ PreferenceStore.getTimeOffset(activity)));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
