package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.utils.ActivityNavigator;

final class PublicAccountVcardServiceConnection implements
		ServiceConnection {
	final PublicAccountVcardActivity activity;

	public PublicAccountVcardServiceConnection(PublicAccountVcardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.coreService = ICoreService.Stub.asInterface(service);
		try {
				// A service that is not started sends the user to the welcome screen and skips
				// loading; if the check throws, the same happens.
				if (!activity.coreService.isStarted()) {
						ActivityNavigator.startActivityAndClose(activity, WelcomeActivity.class);
						return;
				}
		} catch (RemoteException e1) {
				e1.printStackTrace();
				ActivityNavigator.startActivityAndClose(activity, WelcomeActivity.class);
				return;
		}
		// Data is loaded before setupContent and initData.
		activity.loadData();
        activity.setupContent();
        activity.initData();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
