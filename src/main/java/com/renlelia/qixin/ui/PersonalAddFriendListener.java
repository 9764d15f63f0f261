/*
 * Forwards friend events to PersonalVcardActivity's messageHandler after the base listener runs:
 * code 1 when adding friends succeeds, and code 2 when a friend application is accepted.
 */
package com.renlelia.qixin.ui;

import android.os.Message;
import android.os.RemoteException;

import com.renlelia.qixin.ui.listener.AddFriendListener;

import java.util.List;

class PersonalAddFriendListener extends AddFriendListener {
    final PersonalVcardActivity activity;

    PersonalAddFriendListener(PersonalVcardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAddFriendSuccess(List<String> jidList) throws RemoteException {
        // Base handling runs first, so the message is posted only if it does not throw.
        super.onAddFriendSuccess(jidList);
        Message msg = activity.messageHandler.obtainMessage();
        msg.what = 1;
        activity.messageHandler.sendMessage(msg);
    }

    @Override
    public void onReceivedAcceptApplyFriend(String jid) {
        super.onReceivedAcceptApplyFriend(jid);
        Message msg = activity.messageHandler.obtainMessage();
        msg.what = 2;
        activity.messageHandler.sendMessage(msg);
    }
}
