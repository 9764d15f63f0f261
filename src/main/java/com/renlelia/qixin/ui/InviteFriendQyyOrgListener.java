/*
 * Reacts to organization invite outcomes for InviteFriendActivityQyy: accepting opens MainActivity
 * with "need_to_contact" set and closes this screen, while a refusal or a cancellation reaches the
 * activity's handler as code 8 or 9.
 */
package com.renlelia.qixin.ui;

import android.content.Intent;
import android.os.Message;

import com.renlelia.qixin.ui.listener.NewOrgListener;

class InviteFriendQyyOrgListener extends NewOrgListener {
    final InviteFriendActivityQyy activity;

    InviteFriendQyyOrgListener(InviteFriendActivityQyy activity) {
        this.activity = activity;
    }

    @Override
    public void onAcceptOrgInviteSuccess(String orgID, String orgName, String orgType) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("need_to_contact", true);
        activity.startActivity(intent);
        // Finishing right after the start keeps this screen out of the back stack.
        activity.finish();
    }

    @Override
    public void onRefuseOrgInviteSuccess(String orgID, String inviterJid, String orgType) {
        Message msg = activity.handler.obtainMessage();
        msg.what = 8;
        activity.handler.sendMessage(msg);
    }

    @Override
    public void onReceiveOrgCancel(String orgID, String operatorUserID) {
        Message msg = activity.handler.obtainMessage();
        msg.what = 9;
        activity.handler.sendMessage(msg);
    }
}
