/*
 * Binds SettingActivity to the core service: once connected, it stores the service interface and
 * runs the activity's setup steps, so those steps can use coreService. Disconnection does nothing.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.renlelia.qixin.service.aidl.ICoreService;

final class SettingServiceConnection implements ServiceConnection {

    final SettingActivity activity;

    SettingServiceConnection(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        activity.coreService = ICoreService.Stub.asInterface(service);
        // Views are initialised before data is loaded and content is set up, in this fixed order.
        activity.initViews();
        activity.loadData();
        activity.setupContent();
        activity.initData();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
