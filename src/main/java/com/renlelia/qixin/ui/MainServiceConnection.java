/*
 * Binds MainActivity to the core service. When the binding arrives, it stores the service proxy on
 * the activity. If the service has not started, the user is sent to WelcomeActivity; otherwise the
 * screen is built and the theme color is applied.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.utils.PreferenceStore;

final class MainServiceConnection implements ServiceConnection {
    final MainActivity activity;

    MainServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.coreService = ICoreService.Stub.asInterface(service);
        try {
            // Returning here skips all setup on an activity that is finishing. If the check itself
            // throws, setup continues as if the service had started.
            if (activity.coreService.isStarted() == false) {
                activity.startActivity(new Intent(activity, WelcomeActivity.class));
                activity.finish();
                JeLog.e(MainActivity.TAG, "service is not started yet, but stay in " + MainActivity.TAG);
                return;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        activity.initViews();
        activity.loadData();
        activity.setupContent();
        activity.initData();

        // Color.parseColor throws IllegalArgumentException if the stored theme color cannot be
        // parsed; each view is skipped when it is null.
        if (activity.toolbar != null)
            activity.toolbar.setBackgroundColor(Color.parseColor(PreferenceStore.getThemeColor(activity)));
        if (activity.tabLayout != null)
            activity.tabLayout.setBackgroundColor(Color.parseColor(PreferenceStore.getThemeColor(activity)));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
