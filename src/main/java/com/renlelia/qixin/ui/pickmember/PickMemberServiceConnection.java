/*
 * Finishes setting up the pick-member screen once the core service binds. It first checks that the
 * service reports itself started, and if not, replaces the activity with the welcome screen.
 * Otherwise it copies the service's connection and manager handles into the activity, registers
 * the activity's chat-room listener and, for pick type 305, seeds the pick list from the launching
 * intent. Only after the member counts are read do the activity's loadData, setupContent and
 * initData run, in that order.
 */
package com.renlelia.qixin.ui.pickmember;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.renlelia.qixin.service.PickContact;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.WelcomeActivity;

import java.util.List;

final class PickMemberServiceConnection implements ServiceConnection {

    final PickMemberActivity activity;

    public PickMemberServiceConnection(PickMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        PickMemberActivity activity = this.activity;
        activity.coreService = ICoreService.Stub.asInterface(service);
        Log.d(PickMemberActivity.logTag, "mCoreService is null ? " + (activity.coreService ==
                null));
        try {
            // A RemoteException here is only logged, so setup carries on as if the service were
            // started.
            if (!activity.coreService.isStarted()) {
                // CoreService was killed.
                // Return to WelcomeActivity for initializing the CoreService.
                activity.startActivity(new Intent(activity, WelcomeActivity.class));
                // Close this activity.
                activity.finish();
                return;
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
        // CoreService has been started, load data from it.
        try {
            activity.xmppConnection = activity.coreService.getXmppConnection();
            activity.contactManager = activity.coreService.getContactManager();
            activity.chatRoomManager = activity.coreService.getChatRoomManager();
            activity.conferenceManager = activity.coreService.getConferenceManager();
            activity.chatRoomManager.addChatRoomListener(activity.chatRoomListener);
            // Type 305 replaces any earlier picks with the users passed in the intent's
            // pick_user_jid extra; other types keep the pick list as the service already holds it.
            if (activity.coreService != null && activity.pickMemberType == 305) {
              activity.coreService.getContactManager().getPickList().clearPickList();
              // A missing intent or a missing or empty extra leaves the just-cleared pick list
              // empty.
              List users = activity.getIntent() == null ? null : activity.getIntent().getCharSequenceArrayListExtra("pick_user_jid");
              if (users != null && !users.isEmpty()) {
                for (PickContact user : (List<PickContact>) users) {
                  activity.coreService.getContactManager().getPickList().addPickedContact(user);
                }
              }
            }
            activity.curMemberCount = activity.contactManager.getPickList().getCount(true);
            activity.allMemberCount = activity.contactManager.getPickList().getCount();
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
        // These run even when a remote call above threw, so activity fields assigned after the
        // failing call may still be null.
        activity.loadData();
        activity.setupContent();
        activity.initData();
    }

    /**
     * Nothing is cleared here, so the activity keeps its service and manager handles after the
     * service goes away.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
