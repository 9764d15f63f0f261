/*
 * Forwards chat-room change callbacks to the pick-member activity's handler as message 6, which
 * carries the room. Null rooms are dropped, and the action code is not passed on.
 */
package com.renlelia.qixin.ui.pickmember;

import android.os.Message;

import com.renlelia.qixin.service.ChatRoom;
import com.renlelia.qixin.ui.listener.ChatRoomListener;

class PickMemberChatRoomListener extends ChatRoomListener {

    final PickMemberActivity activity;

    PickMemberChatRoomListener(PickMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChatRoomChanged(ChatRoom chatRoom, int action) {
        if (chatRoom != null) {
            Message msg = activity.handler.obtainMessage();
            msg.what = 6;
            msg.obj = chatRoom;
            activity.handler.sendMessage(msg);
        }
    }
}
