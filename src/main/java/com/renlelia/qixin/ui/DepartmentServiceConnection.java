/*
 * Binds DepartmentInfoActivity to the core service. It stores the service interface and its
 * new-organization manager in the activity, then calls initViews, so the views are built only
 * after both are available.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.service.aidl.ICoreService;

/**
 * 服务连接
 *
 */
final class DepartmentServiceConnection implements ServiceConnection {
    final DepartmentInfoActivity activity;

    DepartmentServiceConnection(DepartmentInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.coreService = ICoreService.Stub.asInterface(service);
        try {
            activity.newOrgManager = activity.coreService.getNewOrgManager();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        activity.initViews();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
