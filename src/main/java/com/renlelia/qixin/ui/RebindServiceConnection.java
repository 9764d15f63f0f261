/*
 * When the core service binds, stores its interface on ReBindAuthPhoneActivity and then runs
 * initViews, loadData and setupContent in that order; disconnection is ignored.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.renlelia.qixin.service.aidl.ICoreService;

final class RebindServiceConnection implements ServiceConnection {
	final ReBindAuthPhoneActivity activity;

	public RebindServiceConnection(ReBindAuthPhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.coreService = ICoreService.Stub.asInterface(service);
		activity.initViews();
		activity.loadData();
		activity.setupContent();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
