/*
 * Prepares ValidateMessageActivity once the core service connects. If the service has not started,
 * it redirects to WelcomeActivity. Otherwise it registers a friend-accept listener, records the
 * logged-in bare user id, and then runs the activity's checks and setup steps in order.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.service.aidl.ICoreService;

final class ValidateMessageServiceConnection implements ServiceConnection {

    final ValidateMessageActivity activity;

    public ValidateMessageServiceConnection(ValidateMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        activity.coreService = ICoreService.Stub.asInterface(binder);
        try {
            if (!activity.coreService.isStarted()) {
                Intent intent = new Intent(activity, WelcomeActivity.class);
                activity.startActivity(intent);
                activity.finish();
                return;
            }
            // The listener is kept on the activity as well as handed to the friend manager;
            // registration is skipped when the service has no friend manager.
            activity.friendApplyListener = new ValidateAddFriendListener(activity);
            if (null != activity.coreService.getFriendManager()) {
                activity.coreService.getFriendManager().addAddFriendsListener(activity.friendApplyListener);
            }
            activity.loginJid = activity.coreService.getXmppConnection().getBareXmppUser();
        } catch (RemoteException e) {
            // After a RemoteException the remaining service calls in the block are skipped and
            // loginJid may stay unset, but the setup below still runs.
            e.printStackTrace();
        }
        // These run when the service is started or when a remote call failed, never after the
        // welcome redirect.
        activity.checkFriendApplies();
        activity.loadData();
        activity.setupContent();
        activity.initData();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

}
