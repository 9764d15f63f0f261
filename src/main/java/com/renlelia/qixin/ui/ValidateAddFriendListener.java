/*
 * Reacts when a friend request is accepted: if it is the one the validation screen is handling, it
 * opens a chat with that user and closes the screen.
 */
package com.renlelia.qixin.ui;

import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.qixin.ui.listener.AddFriendListener;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.utils.ChatHelper;

class ValidateAddFriendListener extends AddFriendListener {

    final ValidateMessageActivity activity;

    ValidateAddFriendListener(ValidateMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAcceptFriendSuccess(String sno) {
        if (sno.equals(activity.currentJid)) {
            // Clearing currentJid stops a repeated callback for the same user from opening a
            // second chat.
            activity.currentJid = "";
            VcardHelper vcardHelper = VcardHelper.getInstance(activity);
            // The nickname comes from the local vcard store and is passed to the chat screen as
            // its display name.
            String nickName = vcardHelper.getNickName(sno);
            ChatHelper.startChatActivity(activity, ChatActivity.class, sno, nickName, 1);
            activity.finish();
        }
    }
}
