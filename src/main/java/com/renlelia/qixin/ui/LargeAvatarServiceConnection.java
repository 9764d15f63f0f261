/*
 * Completes LargeAvatarActivity's setup once the core service is bound: the binder is stored on
 * the activity, and if the service is running, setupContent, loadData and initData run in that
 * order. A service that has not started leads to an error log, WelcomeActivity, and closing this
 * screen.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.renlelia.qixin.service.aidl.ICoreService;

final class LargeAvatarServiceConnection implements ServiceConnection {
    final LargeAvatarActivity activity;

    public LargeAvatarServiceConnection(LargeAvatarActivity activity) {
        this.activity = activity;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.coreService = ICoreService.Stub.asInterface(service);
        try {
            if (!activity.coreService.isStarted()) {
                Log.e(activity.tag, "call onServiceConnected(), but !mCoreService.isStarted() == true");
                Intent intent = new Intent(activity, WelcomeActivity.class);
                activity.startActivity(intent);
                activity.finish();
                return;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Also reached when isStarted() throws, so setup runs without a confirmed start.
        activity.setupContent();
        activity.loadData();
        activity.initData();
    }

    public void onServiceDisconnected(ComponentName name) {
    }

}
