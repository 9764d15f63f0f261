/*
 * Loads the room settings screen: a progress view is shown first, member views are initialised in
 * the background, and then the values stored on the activity fill the count, subject, description
 * and member grid. Data is shared through the activity's fields rather than returned, so the task
 * result is always null.
 */
package com.renlelia.qixin.ui.chat;

import android.os.AsyncTask;
import android.view.View;

import com.renlelia.qixin.ui.adapter.ChatMemberAdapter;
import com.renlelia.xyjt.R;

class ChatRoomLoadTask extends AsyncTask<Void, Void, Void> {

	final ChatRoomSettingActivity activity;

	
	ChatRoomLoadTask(ChatRoomSettingActivity activity) {
		this.activity = activity;
	}
	
	protected Void loadMembers(Void... args) {
		// The check reads the activity's loadTask, not this instance, so initialisation is skipped
		// when that task has been cancelled.
		if (!activity.loadTask.isCancelled()) {
			activity.initChatViews();
		}

		return null;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return loadMembers(params);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// 1、显示progress
		activity.progressLayout.showProgress();
	}

	@Override
	protected void onPostExecute(Void result) {
		updateRoomInfo(result);
	}
	
	protected void updateRoomInfo(Void result) {
		super.onPostExecute(result);

		// 2、hidden progress bar，重新加载页面
		activity.progressLayout.showContent();

		activity.memberCountText.setText("(" + String.valueOf(activity.memberCount) + activity.getResources().getString(R.string.people) + ")");

		// 成员超过60人时不允许会议
		activity.confMaxText.setVisibility((activity.memberCount > 60) ? View.VISIBLE : View.GONE);

		// With memberCount 61 the notice is shown and the switch is unchecked and disabled; at
		// exactly 60 the switch stays enabled and keeps its current state.
		if (activity.memberCount > 60) {
			activity.allowConfSwitchBtn.setChecked(false);
		}
		activity.allowConfSwitchBtn.setEnabled(activity.memberCount <= 60);
		
		activity.mSubject = activity.mChatRoom.getSubject();
		activity.subjectText.setText(activity.mSubject);

		activity.mDesc = activity.mChatRoom.getDescription();
		activity.descText.setText(activity.mDesc);

		// A new adapter is built on each run, wrapping the activity's current members list and
		// service.
		activity.mChatMemberAdapter = new ChatMemberAdapter(activity, activity.members, activity.mCoreService, activity.mJid);

		activity.membersGrid.setAdapter(activity.mChatMemberAdapter);
	}
}
