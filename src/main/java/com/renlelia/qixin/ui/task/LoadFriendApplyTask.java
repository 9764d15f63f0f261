/*
 * Requests all friend applications since a stored time through the in-process friend manager,
 * seeding that time on the first run. The task does not update the stored time afterwards.
 */
package com.renlelia.qixin.ui.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.text.TextUtils;

import com.renlelia.qixin.CoreService;
import com.renlelia.qixin.service.FriendApply;
import com.renlelia.qixin.utils.DateUtils;
import com.renlelia.qixin.utils.PreferenceStore;

import java.util.Date;

/**
 * 加载好友验证信息（添加好友）
 */
public class LoadFriendApplyTask extends AsyncTask<Void, Integer, Void> {

	private static final String TAG = LoadFriendApplyTask.class.getSimpleName();

	private CoreService coreService = null;
	private Context context = null;

	public LoadFriendApplyTask(Context context, CoreService coreService) {
		this.context = context;
		this.coreService = coreService;
	}

	@Override
	protected Void doInBackground(Void... params) {
		loadFriendApplies();
		return null;
	}

	protected Void loadFriendApplies() {
		if (coreService != null) {
			if (TextUtils.isEmpty(PreferenceStore.getLastGetApplyStamp(context))) { // 第一次为空
				// The seed is the current time plus the server time offset, shifted by 360 days
				// through DateUtils.shiftDays, and is saved before being read back as a timestamp
				// string.
				Date startDate = DateUtils.shiftDays(new Date(new Date().getTime() + PreferenceStore.getTimeOffset(context)), 360); // 增加12个月的的数据
				PreferenceStore.saveLastGetApplyStamp(context, startDate);
			}
			String timestamp = DateUtils.toTimestamp(context, PreferenceStore.getLastGetApplyStamp(context));
			try {
				// STATUS_ALL asks for applications in every state, not one filtered status.
				coreService.friendManager.getFriendApplyList(timestamp, FriendApply.STATUS_ALL);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
