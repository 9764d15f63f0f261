/*
 * Requests vCards changed since the last sync date reported by DateUtils. After a successful
 * request, it stores the current time plus the server time offset as the new fetch time. Unlike
 * the other loaders, it does not check coreService for null, so it needs a non-null service.
 */
package com.renlelia.qixin.ui.task;

import android.os.AsyncTask;
import android.os.RemoteException;

import com.renlelia.qixin.CoreService;
import com.renlelia.qixin.utils.DateUtils;
import com.renlelia.qixin.utils.PreferenceStore;

import java.util.Date;

/**
 * 同步vcard
 */
public class SyncVcardTask extends AsyncTask<Void, Integer, Void> {
	@SuppressWarnings("unused")
	private static final String TAG = SyncVcardTask.class.getSimpleName();
	private CoreService coreService = null;

	public SyncVcardTask(CoreService coreService) {
		this.coreService = coreService;
	}

	@Override
	protected Void doInBackground(Void... params) {
		syncVcards();
		return null;
	}

	protected Void syncVcards() {
		Date syncLatestTime = DateUtils.getVcardSyncDate(coreService);
		// A null sync date means no request is made and no fetch time is saved.
		if (syncLatestTime != null) {
			String vcardTimestamp = DateUtils.DATE_FORMAT.get().format(syncLatestTime);
			try {
				coreService.vcardManager.getChangedVCards("all", "", "mainVersion", vcardTimestamp, 0);
				// Saved only when the request returned without throwing; a RemoteException leaves
				// the old fetch time so the next run asks again from there.
				PreferenceStore.saveLastFetchVcardStamp(coreService, new Date(new Date().getTime() + PreferenceStore.getTimeOffset(coreService)));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
