/*
 * Once the core service binds, stores its interface in RecommendFriendActivity's static
 * coreService. It then either sends the user to WelcomeActivity or builds the friend screen.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.service.aidl.ICoreService;

final class RecommendServiceConnection implements ServiceConnection {
    final RecommendFriendActivity activity;

    public RecommendServiceConnection(
            RecommendFriendActivity recommendFriendActivity) {
        activity = recommendFriendActivity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        RecommendFriendActivity.coreService = ICoreService.Stub
                .asInterface(service);

        try {
            // When isStarted is false, the activity finishes without initViews. A RemoteException
            // from isStarted is printed, and the views are still built.
            if (!RecommendFriendActivity.coreService.isStarted()) {
                activity.startActivity(new Intent(activity, WelcomeActivity.class));
                activity.finish();
                return;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        activity.initViews();
    }

    /**
     * coreService is left set on disconnect.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
