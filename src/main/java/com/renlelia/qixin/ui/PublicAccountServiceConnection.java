/*
 * Once the core service binds, fetches its public account manager, builds the activity's content,
 * registers the activity's message listener with that manager and then loads data. setupContent
 * and initData run even when the manager could not be fetched; only the listener registration is
 * skipped in that case.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.service.aidl.ICoreService;

class PublicAccountServiceConnection implements ServiceConnection {

	final PublicAccountActivity activity;

	PublicAccountServiceConnection(PublicAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder iBinder) {
		activity.coreService = ICoreService.Stub.asInterface(iBinder);
		try {
			activity.publicAccountManager = activity.coreService
					.getPublicAccountManager();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		activity.setupContent();
		try {
			if (activity.publicAccountManager != null) {
				activity.publicAccountManager
						.addMessageListener(activity.messageListener);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		activity.initData();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
