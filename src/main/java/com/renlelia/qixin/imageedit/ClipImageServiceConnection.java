/*
 * Stores the core service proxy on ClipImageViewActivity once the bind completes, and opens
 * WelcomeActivity and finishes the activity when the service reports it has not started. No screen
 * setup happens here, because the activity builds its views in onCreate before it binds.
 */
package com.renlelia.qixin.imageedit;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.WelcomeActivity;

final class ClipImageServiceConnection implements ServiceConnection {

    final ClipImageViewActivity activity;

    ClipImageServiceConnection(ClipImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Until this runs the field is null, and the activity's confirm handler then returns the
        // clip without uploading.
        activity.coreService = ICoreService.Stub.asInterface(service);
        try {
            if (!activity.coreService.isStarted()) {
                activity.startActivity(new Intent(activity, WelcomeActivity.class));
                activity.finish();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
