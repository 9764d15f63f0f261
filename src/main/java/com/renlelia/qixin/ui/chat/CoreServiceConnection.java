/*
 * Binds the room settings activity to the core service. The binder is wrapped as ICoreService and
 * stored on the activity. The activity then either hands off to the welcome screen when the core
 * is not started, or builds its views.
 */
package com.renlelia.qixin.ui.chat;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.WelcomeActivity;

final class CoreServiceConnection implements ServiceConnection {

    final ChatRoomSettingActivity activity;

    public CoreServiceConnection(ChatRoomSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.mCoreService = ICoreService.Stub.asInterface(service);
        try {
            // A RemoteException from isStarted is only logged, so execution falls through to
            // initViews.
            if (!activity.mCoreService.isStarted()) {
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

    /**
     * Disconnection clears nothing, so mCoreService keeps its last value.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

}
