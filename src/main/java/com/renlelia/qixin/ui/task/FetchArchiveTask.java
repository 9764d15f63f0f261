/*
 * Fetches archived messages, then pages through the recent-message archive starting from the last
 * saved fetch time. It records a new fetch time only when the paging ends normally. It also clears
 * the first-use flag on its first run.
 */
package com.renlelia.qixin.ui.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.text.TextUtils;

import com.renlelia.qixin.CoreService;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.utils.DateUtils;
import com.renlelia.qixin.utils.PreferenceStore;

import java.util.Date;

public class FetchArchiveTask extends AsyncTask<Void, Integer, Void> {
	private static final String TAG = FetchArchiveTask.class.getSimpleName();

	private Context context = null;
	private CoreService coreService = null;

	public FetchArchiveTask(Context context, CoreService coreService) {

		this.context = context;
		this.coreService = coreService;
	}

	@Override
	protected Void doInBackground(Void... params) {
		fetchArchive();
		return null;
	}

	protected Void fetchArchive() {
		try {
			coreService.sessionManager.fetchArchiveMessages(5, -1, null, "");
		} catch (RemoteException e2) {
			e2.printStackTrace();
		}

		if (PreferenceStore.isFirstUse(context)) {
			// 第一次登陆的情况
			PreferenceStore.setFirstUse(context, false);
		}
		// 同步历史消息
		String timestamp = DateUtils.toTimestamp(context, PreferenceStore.getLastFetchRecentMsgStamp(context)); // 开始时间为上次成功取回最近消息的时间
		String rsmId = coreService.sessionManager.queryRecentArchive(timestamp, null);
		// Each query returns the id of the next result page, which is passed back in. The loop
		// stops on an empty string or on null.
		while (!TextUtils.isEmpty(rsmId)) {
			rsmId = coreService.sessionManager.queryRecentArchive(timestamp, rsmId);
		}
		// An empty final id means paging finished, so the current time plus the server time offset
		// is stored. A null id means it stopped early, so the old start time is kept and the next
		// run retries from there.
		if (rsmId != null) {
			PreferenceStore.saveLastFetchRecentMsgStamp(context, new Date(new Date().getTime() + PreferenceStore.getTimeOffset(context)));
		} else {
			JeLog.e(TAG, "[Error], queryRecentArchive is interrupted");
		}
		JeLog.i(TAG, "queryRecentArchive finisned successfully");

		return null;
	}
}
