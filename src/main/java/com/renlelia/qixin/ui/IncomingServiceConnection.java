/*
 * On binding, sends the user to WelcomeActivity and finishes the incoming-call screen if the core
 * service hasn't started; otherwise it builds the screen by calling initViews, setupContent and
 * initData in that order. Disconnects are ignored.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.aidl.ICoreService;

final class IncomingServiceConnection implements ServiceConnection {
    final IncomingCallActivity activity;

    public IncomingServiceConnection(IncomingCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        activity.coreService = ICoreService.Stub.asInterface(service);
        try {
            if (!activity.coreService.isStarted()) { // service not start
                activity.startActivity(new Intent(activity, WelcomeActivity.class));
                activity.finish();
                JeLog.e(activity.tag, "service is not started yet, but staty in " + activity.tag);
                return;
            }
        } catch (RemoteException e) {
            // A failed isStarted check is only printed and setup below still runs, unlike the
            // in-call connection, which returns.
            e.printStackTrace();
        }

        activity.initViews();
        activity.setupContent();
        activity.initData();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
    }
}
