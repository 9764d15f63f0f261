/*
 * Binder callback that posts message 1 to PersonalContactActivity's mainHandler when contact sync
 * completes, the same code the load task and invite listener use.
 */
package com.renlelia.qixin.ui;

import android.os.Message;

import com.renlelia.qixin.service.aidl.IContactSyncListener;

class PersonalContactSyncListener extends IContactSyncListener.Stub {
	final PersonalContactActivity activity;

	PersonalContactSyncListener(PersonalContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCompleted() {
		Message msg = activity.mainHandler.obtainMessage();
		msg.what = 1;
		activity.mainHandler.sendMessage(msg);
	}
}
