package com.renlelia.qixin.ui.chat;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.WelcomeActivity;

final class PersonalChatServiceConnection implements ServiceConnection {

    final PersonalChatSettingActivity activity;

    public PersonalChatServiceConnection(PersonalChatSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Binds the service for the personal chat settings screen; views are built only after this
        // succeeds.
        activity.coreService = ICoreService.Stub.asInterface(service);
        try {
            // A stopped core service sends the user to WelcomeActivity and finishes here; a
            // RemoteException is only logged and initViews still runs.
            if (!activity.coreService.isStarted()) {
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

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

}
