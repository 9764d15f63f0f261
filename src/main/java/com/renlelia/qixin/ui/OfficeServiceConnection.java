/*
 * Binds OfficeVcardActivity to the core service. After storing the ICoreService proxy it checks
 * that the service has started. If not, it sends the user to WelcomeActivity, finishes the
 * activity and logs an error; otherwise it builds the views.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.aidl.ICoreService;

final class OfficeServiceConnection implements ServiceConnection {
    final OfficeVcardActivity activity;

    public OfficeServiceConnection(final OfficeVcardActivity officeVcardActivity) {
        this.activity = officeVcardActivity;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        activity.coreService = ICoreService.Stub.asInterface(service);
        try {
            if (!activity.coreService.isStarted()) {
                activity.startActivity(new Intent(activity, WelcomeActivity.class));
                activity.finish();
                JeLog.e(OfficeVcardActivity.TAG, "service is not started yet, but staty in " + OfficeVcardActivity.TAG);
                // Returning here keeps initViews from running on a finishing activity.
                return;
            }
        } catch (RemoteException e) {
            // A RemoteException from isStarted is only printed, and initViews still runs.
            e.printStackTrace();
        }
        activity.initViews();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {}
}
