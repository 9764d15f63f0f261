/*
 * Turns friend callbacks into messages for InviteFriendActivity's handler, or opens the chat
 * directly when the accepting user is the current participant. Messages carry only a what code (5,
 * 6 or 7) and at most a flag or a user ID; the handler decides what the user sees.
 */
package com.renlelia.qixin.ui;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.renlelia.qixin.providers.LocalContactStore;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.qixin.ui.listener.AddFriendListener;
import com.renlelia.qixin.utils.ChatHelper;

import java.util.List;

class InviteFriendAddListener extends AddFriendListener {
    final InviteFriendActivity activity;

    InviteFriendAddListener(InviteFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAddFriendSuccess(final List<String> userIDs) throws RemoteException {
        Message msg = activity.handler.obtainMessage();
        msg.what = 5;
        Bundle b = new Bundle();
        // Each pass writes the same "isFromQiXinUser" key, so only the last user ID decides the
        // flag; for ["a","b"] the value reflects "b" alone.
        for (String userID : userIDs) {
            String userJid = userID + "@" + InviteFriendActivity.coreService.getXmppConnection().getServiceName();
            boolean isChecked = LocalContactStore.getInstance(activity).isCheckedByJid(userJid);
            if (isChecked || activity.isLoading) {
                b.putBoolean("isFromQiXinUser", true);
            } else {
                b.putBoolean("isFromQiXinUser", false);
            }
        }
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
        String workCell = activity.number;
        String jid = VcardHelper.getInstance(activity).getJidByWorkCell(activity, workCell);
        String participant = activity.participant;
        // The match against the JID looked up from the activity's phone number is tried before the
        // participant match; jid must not be null here or equals throws.
        if (jid.equals(userID)) {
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
