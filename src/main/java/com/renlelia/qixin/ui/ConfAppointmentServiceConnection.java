/*
 * Binds ConfAppointmentActivity to the core service. On connect it stores the service interface in
 * the activity's static coreService field. If the service reports it has not started, it opens
 * WelcomeActivity and closes this activity; otherwise it builds the activity's views.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.utils.ActivityNavigator;

final class  ConfAppointmentServiceConnection implements ServiceConnection {

	final ConfAppointmentActivity activity ;
	
	public ConfAppointmentServiceConnection(ConfAppointmentActivity activity) {
		this.activity = activity ;
	}


	@Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ConfAppointmentActivity.coreService = ICoreService.Stub.asInterface(service);
        try {
            // If the isStarted call throws, the exception is printed and initViews still runs.
            if (!ConfAppointmentActivity.coreService.isStarted()) {
                ActivityNavigator.startActivityAndClose(
                		activity, WelcomeActivity.class);
                return;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        activity.initViews();

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
