/*
 * On binding, checks that the core service has started; if not, it opens WelcomeActivity and
 * finishes the in-call screen. Otherwise it fetches the SIP phone and contact managers and only
 * then runs setupContent, initData, loadCallerInfo and initViews in that order, while disconnects
 * are ignored.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.aidl.ICoreService;

final class InCallServiceConnection implements ServiceConnection{

    final InCallActivity activity;

    public InCallServiceConnection(InCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        activity.coreService = ICoreService.Stub.asInterface(service);

        try {
            // This check comes first so no manager is fetched from a service that hasn't started.
            if(!activity.coreService.isStarted()){   //service not start
                activity.startActivity(new Intent(activity, WelcomeActivity.class));
                activity.finish();
                JeLog.e(activity.logTag, "service is not started yet, but staty in " + activity.logTag);
                return;
            }
            // sipPhoneManager is fetched first; if that call throws, contactManager is not fetched
            // either.
            activity.sipPhoneManager = activity.coreService.getSipPhoneManager();
            activity.contactManager = activity.coreService.getContactManager();
        } catch (RemoteException e) {
            // The managers may stay unset after a RemoteException, so setup below is skipped.
            e.printStackTrace();
            return;
        }
        activity.setupContent();
        activity.initData();
        activity.loadCallerInfo();
        activity.initViews();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
    }

}
