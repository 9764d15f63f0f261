/*
 * Stores the core service binder in InviteFriendActivityQyy's static field once bound, then builds
 * the activity's views, or, when the service reports it has not started, opens WelcomeActivity and
 * closes the activity.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.service.aidl.ICoreService;

final class InviteFriendQyyServiceConnection implements ServiceConnection {
    final InviteFriendActivityQyy activity;

    public InviteFriendQyyServiceConnection(InviteFriendActivityQyy activity) {
        this.activity = activity;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        InviteFriendActivityQyy.coreService = ICoreService.Stub.asInterface(service);
        try {
            if (!InviteFriendActivityQyy.coreService.isStarted()) {
                Intent intent = new Intent(activity, WelcomeActivity.class);
                activity.startActivity(intent);
                activity.finish();
                return;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Also reached when isStarted() throws, so views are built even though the check failed.
        activity.initViews();
    }

    public void onServiceDisconnected(ComponentName name) {
    }

}
