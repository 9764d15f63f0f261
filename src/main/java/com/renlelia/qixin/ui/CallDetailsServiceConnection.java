/*
 * Binds the call details screen to the core service. On connection it stores the service proxy on
 * the activity and sends the user to the welcome screen if the service has not started. Otherwise
 * it reads the caller's vcard from the local database and then runs the activity's four setup
 * methods in a fixed order.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.service.aidl.ICoreService;

final class CallDetailsServiceConnection implements ServiceConnection {
	final CallDetailsActivity activity;

	public CallDetailsServiceConnection(CallDetailsActivity fragment) {
		activity = fragment;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.coreService = ICoreService.Stub.asInterface(service);

		try {
			// A service that has not started opens WelcomeActivity and finishes this screen, and
			// the return skips the vcard lookup and view setup; if isStarted throws instead, the
			// exception is printed and setup continues.
			if (!activity.coreService.isStarted()) {
				Intent intent = new Intent(activity, WelcomeActivity.class);
				activity.startActivity(intent);
				activity.finish();
				return;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		try {
            activity.vcard = activity.coreService.getVcardManager().getVcardFromDB(
                    activity.callJid);
            // With no stored vcard, signature and nickname keep whatever values the activity
            // already holds.
            if (null != activity.vcard) {
                activity.signature = activity.vcard.getSignatrue();
                activity.nickname = activity.vcard.getEngName();
            }
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// Setup runs even after either remote call failed, so these methods may see a null vcard.
		activity.initViews();
		activity.loadData();
		activity.setupContent();
		activity.initData();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
