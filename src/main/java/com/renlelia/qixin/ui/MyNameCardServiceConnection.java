/*
 * Binds MyNameCardActivity to the core service. On connect it stores the ICoreService proxy and
 * only then calls initViews, so the views are built with coreService available. Disconnect does
 * nothing.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.renlelia.qixin.service.aidl.ICoreService;

final class MyNameCardServiceConnection implements ServiceConnection {
    final MyNameCardActivity activity;

    public MyNameCardServiceConnection(final MyNameCardActivity myNameCardActivity) {
        this.activity = myNameCardActivity;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        activity.coreService = ICoreService.Stub.asInterface(service);
        activity.initViews();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
    }
}
