/*
 * Binds the available-minute screen to the core service: on connect it stores the service proxy,
 * fetches the conference manager from it and then builds the activity's views, while disconnects
 * are ignored.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.service.aidl.ICoreService;

final class AvailableMinuteServiceConnection implements ServiceConnection {
    final AvailableMinuteActivity activity;

    AvailableMinuteServiceConnection(AvailableMinuteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        activity.coreService = ICoreService.Stub.asInterface(service);
        try {
            // If this remote call fails, conferenceManager keeps its previous value, but initViews
            // still runs.
            activity.conferenceManager = activity.coreService.getConferenceManager();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        activity.initViews();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
    }

}
