/*
 * Turns friend callbacks into messages for InviteFriendActivityQyy's handler, or opens the chat
 * with the current participant when that user accepts. A successful add sends code 5 with the
 * first added user's nickname, a refusal sends code 6, and an acceptance from the user matching
 * the recipient's phone number sends code 7 with that user ID.
 */
package com.renlelia.qixin.ui;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.qixin.ui.listener.AddFriendListener;
import com.renlelia.qixin.utils.ChatHelper;

import java.util.List;

/**
 * 添加联系人回调监听
 */
class InviteFriendQyyAddListener extends AddFriendListener {
    final InviteFriendActivityQyy activity;

    InviteFriendQyyAddListener(InviteFriendActivityQyy activity) {
        this.activity = activity;
    }

    @Override
    public void onAddFriendSuccess(final List<String> userIDs) {
        Message msg = activity.handler.obtainMessage();
        msg.what = 5;

        Bundle b = new Bundle();
        // Only the first ID is named; an empty list makes get(0) throw.
        b.putString("name", VcardHelper.getInstance(activity).getNickName(userIDs.get(0)));
        msg.setData(b);

        activity.handler.sendMessage(msg);
    }

    @Override
    public void onRefuseFriendSuccess() {
        Message msg = activity.handler.obtainMessage();
        msg.what = 6;
        activity.handler.sendMessage(msg);
    }

    @Override
    public void onAcceptFriendSuccess(String userID) {
        String workCell = activity.recipientNumber;
        String jid = VcardHelper.getInstance(activity).getJidByWorkCell(activity, workCell);
        String participant = activity.participant;
        // The recipient match is tried first, so a user who is both recipient and participant
        // produces the code-7 message rather than the chat.
        if (jid.equals(userID)) {
            Log.d(InviteFriendActivityQyy.TAG, "showInvitedDialog2");
            Message msg = activity.handler.obtainMessage();
            msg.what = 7;
            msg.obj = userID;
            activity.handler.sendMessage(msg);
        } else if (userID.equals(participant)) {
            String showName = VcardHelper.getInstance(activity).getNickName(participant);
            ChatHelper.startChatActivity(activity, ChatActivity.class, participant, showName, 1);
            activity.finish();
        }
    }
}
