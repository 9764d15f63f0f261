/*
 * Binds CreateTenementActivity to the core service and registers the activity's newOrgListener
 * with the new-organization manager. It then runs initViews, loadData, setupContent and initData
 * in that order.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.service.aidl.ICoreService;

/**
 * 开启服务连接
 */
final class NewOrgServiceConnection implements ServiceConnection {

    final CreateTenementActivity activity;

    NewOrgServiceConnection(CreateTenementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.coreService = ICoreService.Stub.asInterface(service);

        try {
            // Registration comes before setup. A RemoteException skips the registration, but setup
            // still runs, leaving no listener to receive creation callbacks.
            activity.coreService.getNewOrgManager().addNewOrgListener(activity.newOrgListener);
        } catch (RemoteException e) {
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
