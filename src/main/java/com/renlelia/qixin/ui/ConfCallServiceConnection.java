/*
 * On connecting to the core service, stores its interface and conference manager in
 * ConfCallActivity, then calls initViews, setupContent and initData in that order. When the
 * service reports it has not started, it opens WelcomeActivity, finishes, logs an error and skips
 * setup.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.aidl.ICoreService;

final class  ConfCallServiceConnection implements ServiceConnection {
		final ConfCallActivity activity ;
		public ConfCallServiceConnection( ConfCallActivity activity ){
			this.activity  = activity ;
		}

        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        	activity.coreService = ICoreService.Stub.asInterface(service);
            try {
                if (!activity.coreService.isStarted()) {
                    activity.startActivity(new Intent(activity, WelcomeActivity.class));
                    activity.finish();
                    JeLog.e(activity.TAG, "service is not started yet, but staty in "+activity.TAG);
                    return;
                }
                // Set only after the start check passes. If a remote call throws,
                // conferenceManager keeps its earlier value, yet setup below still runs.
                activity.conferenceManager = activity.coreService.getConferenceManager();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            activity.initViews();
            activity.setupContent();
            activity.initData();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        	
        }
}
