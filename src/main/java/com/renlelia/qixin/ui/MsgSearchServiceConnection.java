/*
 * Binds MsgSearchActivity to the core service. If the service reports it has not started, the user
 * is sent to WelcomeActivity and the activity finishes. Otherwise the content is set up and the
 * data loaded.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.service.aidl.ICoreService;

final class MsgSearchServiceConnection implements ServiceConnection {
	final MsgSearchActivity activity;

	MsgSearchServiceConnection(final MsgSearchActivity msgSearchActivity) {
		this.activity = msgSearchActivity;
	}

	@Override
	public void onServiceConnected(final ComponentName className,
			final IBinder service) {
		activity.coreService = ICoreService.Stub.asInterface(service);

		try {
			if (!activity.coreService.isStarted()) {
				// The return stops setupContent and the loads from running on a finishing
				// activity.
				activity.startActivity(new Intent(activity, WelcomeActivity.class));
				activity.finish();
				return;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// These calls run only after coreService has been assigned above.
		activity.setupContent();
		activity.loadData();
		activity.initData();
	}

	@Override
	public void onServiceDisconnected(final ComponentName name) {
	}
}
