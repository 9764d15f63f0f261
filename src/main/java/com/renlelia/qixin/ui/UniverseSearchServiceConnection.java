/*
 * Connects UniverseSearchActivity to the core service and sets up the screen if the service is
 * running; otherwise it sends the user to WelcomeActivity and closes the search screen.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.service.aidl.ICoreService;

final class UniverseSearchServiceConnection implements ServiceConnection {

    final UniverseSearchActivity activity;

    UniverseSearchServiceConnection(UniverseSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        activity.coreService = ICoreService.Stub.asInterface(service);
        try{
            // If the service reports it has not started, the welcome screen is opened and this
            // activity is finished, and the return skips the setup calls below.
            if(!activity.coreService.isStarted()){
                Intent intent = new Intent(activity, WelcomeActivity.class);
                activity.startActivity(intent);
                activity.finish();
                return;
            }
        }catch (RemoteException e){
            // A failed isStarted call is only printed, and setup then continues as if the service
            // were started.
            e.printStackTrace();
        }
        activity.setupContent();
        activity.loadData();
        activity.initData();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
