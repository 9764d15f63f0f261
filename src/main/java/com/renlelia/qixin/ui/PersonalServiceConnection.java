/*
 * On binding, checks that the core service has started, and otherwise hands over to
 * WelcomeActivity. It then loads local contacts sorted by pinyin, builds section headers, creates
 * the section adapter and runs the activity's setup methods. Finally it starts
 * PersonalContactLoadTask with the activity's pendingJids list.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.providers.LocalContactStore;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.adapter.SectionListAdapter;
import com.renlelia.qixin.utils.ActivityNavigator;
import com.renlelia.qixin.utils.PreferenceStore;

import java.util.concurrent.Executors;

final class PersonalServiceConnection implements ServiceConnection {
	final PersonalContactActivity activity;

	public PersonalServiceConnection(PersonalContactActivity fragment) {
		activity = fragment;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.coreService = ICoreService.Stub.asInterface(service);

		try {
			// If isStarted throws, the exception is printed and setup continues as if the service
			// had started.
			if (!activity.coreService.isStarted()) {
				ActivityNavigator.startActivityAndClose(activity, WelcomeActivity.class);
				return;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// buildSectionIndex runs on these contacts before sectionItems is passed to the adapter.
		activity.contacts = LocalContactStore.getInstance(activity).getLocalContactsByPinyin();
		// 构建标题集合
		activity.buildSectionIndex(activity.contacts);
		// 是否加载语音出席
		activity.isSearching = PreferenceStore.isVoiceGatewayEnabled(activity);
		// isSearching here holds the voice gateway preference and reaches the adapter as its last
		// argument.
		activity.sectionAdapter = new SectionListAdapter(activity.getLayoutInflater(),
				activity.sectionItems, activity, activity.coreService, activity.isSearching);

		activity.initViews();
		activity.loadData();
		activity.setupContent();
		activity.initData();

		// Load contact status in asynchronous way.
		activity.searchTask = new PersonalContactLoadTask(activity);
		// Started last, after the views exist; each connection creates a new cached thread pool
		// for it.
		activity.searchTask.executeOnExecutor(Executors.newCachedThreadPool(),
				activity.pendingJids);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
