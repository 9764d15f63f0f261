/*
 * Reacts to the core service binding for CameraPhotoActivity by storing the service proxy on the
 * activity. If the service reports it has not started, it opens WelcomeActivity and finishes the
 * activity without further setup. Otherwise, or when the started check throws a RemoteException,
 * it runs the activity's loadData, setupContent and initData in that order, so the screen is built
 * only once the proxy is available.
 */
package com.renlelia.qixin.imageedit;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.WelcomeActivity;

final class CameraPhotoServiceConnection implements ServiceConnection {
    final CameraPhotoActivity activity;

    CameraPhotoServiceConnection(CameraPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.coreService = ICoreService.Stub.asInterface(service);
        try {
            if (!activity.coreService.isStarted()) {
                activity.startActivity(new Intent(activity, WelcomeActivity.class));
                activity.finish();
                return;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        activity.loadData();
        activity.setupContent();
        activity.initData();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
