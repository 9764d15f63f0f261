package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.xyjt.R;

/**
 * Binding of ConfOperationActivity to the core service. Once connected the managers and fragments
 * are set up (initViews), the frame views and title are found (setupContent), the toolbar is
 * installed (loadData), and the view for the activity's mode is shown: 4 and 6 the running
 * conference, 0 the conference history, anything else the confirm view.
 */
final class CoreServiceConnection implements ServiceConnection {

    final ConfOperationActivity activity;

    public CoreServiceConnection(ConfOperationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.coreService = ICoreService.Stub.asInterface(service);
        try {
            // Without a started core service the app restarts from the welcome screen.
            if (!activity.coreService.isStarted()) {
                activity.startActivity(new Intent(activity, WelcomeActivity.class));
                activity.finish();
                return;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (activity.isFinishing()) {
            return;
        }
        activity.initViews();
        activity.setupContent();
        activity.loadData();

        JeLog.d(ConfOperationActivity.TAG, "[Conference Log] service connected, viewMode " + activity.viewMode);
        switch (activity.viewMode) {
            case 4:
            case 6:
                activity.showControlView();
                break;
            case 0:
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                activity.confirmFrame.setVisibility(View.GONE);
                activity.controlFrame.setVisibility(View.GONE);
                activity.historyFrame.setVisibility(View.VISIBLE);
                transaction.replace(R.id.conf_history_frame, activity.historyFragment);
                transaction.commitAllowingStateLoss();
                break;
            default:
                activity.showConfirmView();
                break;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
