/*
 * Binds InviteFriendActivity to the core service: the binder is kept in the activity's static
 * coreService field, and views are built only after the service reports it has started; otherwise
 * WelcomeActivity opens and the activity closes.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.service.aidl.ICoreService;

final class InviteFriendServiceConnection implements ServiceConnection {
    final InviteFriendActivity activity;

    public InviteFriendServiceConnection(InviteFriendActivity activity) {
        this.activity = activity;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        // The field is static, so the activity and its listeners all read the latest connected
        // binder.
        InviteFriendActivity.coreService = ICoreService.Stub.asInterface(service);

        try {

            if (!InviteFriendActivity.coreService.isStarted()) {
                Intent intent = new Intent(activity, WelcomeActivity.class);
                activity.startActivity(intent);
                activity.finish();
                return;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        activity.initViews();
    }

    public void onServiceDisconnected(ComponentName name) {
    }

}
