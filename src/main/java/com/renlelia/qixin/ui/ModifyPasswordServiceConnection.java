/*
 * Binds ModifyPasswordActivity to the core service. On connect it stores the ICoreService proxy
 * and fetches the XMPP connection into activity.xmppConnection. ModifyPasswordTask later sends the
 * password change over that connection.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.service.aidl.ICoreService;

final class ModifyPasswordServiceConnection implements ServiceConnection{
	final ModifyPasswordActivity activity;

	public ModifyPasswordServiceConnection(final ModifyPasswordActivity modifyPasswordActivity) {
		this.activity = modifyPasswordActivity;
	}

	@Override
	public void onServiceConnected(final ComponentName name, final IBinder service) {
		activity.coreService = ICoreService.Stub.asInterface(service);
        try {
            activity.xmppConnection = activity.coreService.getXmppConnection();
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
	}

	@Override
	public void onServiceDisconnected(final ComponentName name) {}
}
