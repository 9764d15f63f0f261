/*
 * Forwards a successful add-friend result to OfficeVcardActivity's messageHelper as message
 * what=2, so the reaction runs on that handler's thread. The list of added jids is not passed
 * along.
 */
package com.renlelia.qixin.ui;

import android.os.Message;

import com.renlelia.qixin.ui.listener.AddFriendListener;

import java.util.List;

class OfficeAddFriendListener extends AddFriendListener {
    final OfficeVcardActivity activity;

    OfficeAddFriendListener(final OfficeVcardActivity officeVcardActivity) {
        this.activity = officeVcardActivity;
    }

    @Override
    public void onAddFriendSuccess(List<String> successJids) {
        Message msgAddFriend = activity.messageHelper.obtainMessage();
        msgAddFriend.what = 2;
        activity.messageHelper.sendMessage(msgAddFriend);
    }
}
