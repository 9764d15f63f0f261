/*
 * Binds ConfOperationActivity to the core service and builds its screen once the binder arrives.
 * It stores the service proxy on the activity and sends the user to WelcomeActivity when the
 * service is missing or not started. Otherwise it runs initViews, loadData, an optional chairman
 * move and setupContent, in that order, then shows the fragment frame chosen by viewMode. A
 * NullPointerException anywhere in that setup is reported as an ended conference and closes the
 * screen.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.xyjt.R;

final class ConfServiceConnection implements ServiceConnection {
    final ConfOperationActivity activity;

    ConfServiceConnection(ConfOperationActivity activity) {
        this.activity = activity;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.coreService = ICoreService.Stub.asInterface(service);
        FragmentTransaction transaction;
        // A labeled block, so the not-started case can leave with break and skip all screen setup.
        setupScreen: {
            try {
                // The null check comes first because asInterface returns null for a null binder.
                if (activity.coreService == null || !activity.coreService.isStarted()) {
                    activity.startActivity(new Intent(activity, WelcomeActivity.class));
                    activity.finish();
                    break setupScreen;
                }
                activity.initViews();
                activity.loadData();
                // Every mode except 0 moves the chairman to the top before the content is set up.
                if (activity.viewMode != 0)
                    activity.moveChairManToTop();
                activity.setupContent();
                // Mode 3 shows the confirm frame, mode 0 the history frame, and modes 4 and 6 the
                // control view. Other modes leave the frames as they are.
                switch (activity.viewMode) {
                    case 3:
                        transaction = activity.getSupportFragmentManager().beginTransaction();
                        activity.confirmFrame.setVisibility(View.VISIBLE);
                        activity.historyFrame.setVisibility(View.GONE);
                        activity.controlFrame.setVisibility(View.GONE);
                        transaction.replace(R.id.conf_confirm_frame, activity.confirmFragment, "confConfirmFragment");
                        // commitAllowingStateLoss does not throw if the activity state has already
                        // been saved when the binder arrives.
                        transaction.commitAllowingStateLoss();
                        activity.confirmFragment.refreshBeginButton();
                        break;
                    case 0:
                        transaction = activity.getSupportFragmentManager().beginTransaction();
                        activity.confirmFrame.setVisibility(View.GONE);
                        activity.historyFrame.setVisibility(View.VISIBLE);
                        activity.controlFrame.setVisibility(View.GONE);
                        transaction.replace(R.id.conf_history_frame, activity.historyFragment, "confHistoryFragment");
                        transaction.commitAllowingStateLoss();
                        // Mode 0 also makes tab_more INVISIBLE, so it keeps its space.
                        activity.findView(R.id.tab_more).setVisibility(View.INVISIBLE);
                        // If conference is null here, the NullPointerException handler below shows
                        // conf_ended and finishes the activity.
                        activity.titleText.setText(activity.conference.getConfTitle());
                        break;
                    case 4:
                    case 6:
                        activity.showControlView();
                        activity.controlFragment.updateState(false);
                        Message message = activity.handler.obtainMessage();
                        message.what = 201;
                        activity.handler.sendMessage(message);
                        break;

                }
                // Only mode 4 answers the SIP call held in cid, after the control view and message
                // 201 are in place.
                if (activity.viewMode == 4)
                    activity.sipPhoneManager.answerCall(activity.cid);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
                JeLog.d(ConfOperationActivity.TAG, "mConference NullPointerException");
                Toast.makeText(activity, activity.getResources().getString(R.string.conf_ended), Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        }
    }

    public void onServiceDisconnected(ComponentName name) {
    }
}
