/*
 * Stores the core service proxy on PersonalVcardActivity when bound, then runs initViews,
 * loadData, setupContent and initData in that order. Unlike the other connections here, it makes
 * no started check and no remote calls, and disconnection does nothing.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.renlelia.qixin.service.aidl.ICoreService;

final class PersonalVcardServiceConnection implements ServiceConnection {
    final PersonalVcardActivity activity;

    public PersonalVcardServiceConnection(PersonalVcardActivity fragment) {
        activity = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.coreService = ICoreService.Stub.asInterface(service);

        activity.initViews();
        activity.loadData();
        activity.setupContent();
        activity.initData();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
