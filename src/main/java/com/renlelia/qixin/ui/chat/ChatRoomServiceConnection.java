/*
 * When the core service connects, stores its proxy on ChatRoomActivity and then runs initViews,
 * loadData, setupContent and initData in that order; disconnection is ignored.
 */
package com.renlelia.qixin.ui.chat;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.renlelia.qixin.service.aidl.ICoreService;

class ChatRoomServiceConnection implements ServiceConnection {
	final ChatRoomActivity activity;

	ChatRoomServiceConnection(ChatRoomActivity a) {
		this.activity = a;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		this.activity.coreService = ICoreService.Stub.asInterface(service);
		this.activity.initViews();
		this.activity.loadData();
		this.activity.setupContent();
		this.activity.initData();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
