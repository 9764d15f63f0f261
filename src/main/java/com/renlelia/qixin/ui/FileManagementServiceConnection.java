/*
 * Binds FileManagementActivity to the core service. Once connected, it checks that the service has
 * started. If not, it opens WelcomeActivity and finishes. Otherwise it runs initViews, loadData,
 * setupContent and initData in that order.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.service.aidl.ICoreService;

final class FileManagementServiceConnection implements ServiceConnection {

    final FileManagementActivity activity;

    public FileManagementServiceConnection(FileManagementActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.coreService = ICoreService.Stub.asInterface(service);
        try {
            if (!activity.coreService.isStarted()) {
                Intent it = new Intent(activity, WelcomeActivity.class);
                activity.startActivity(it);
                activity.finish();
                // Returning keeps the setup calls from running on an activity that is finishing.
                return;
            }
        } catch (RemoteException e) {
            // A RemoteException from isStarted is printed, and setup proceeds anyway.
            e.printStackTrace();
        }
        activity.initViews();
        activity.loadData();
        activity.setupContent();
        activity.initData();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
