/*
 * Passes pushed text messages for ChatFragment's current participant to its handler as
 * ChatRecvTask runnables.
 */
package com.renlelia.qixin.ui.fragment;

import com.renlelia.qixin.service.TextMessage;
import com.renlelia.qixin.ui.listener.PushMessageListener;

class ChatRecvListener extends PushMessageListener {
    final ChatFragment fragment;
    ChatRecvListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRecvMessage(final TextMessage msg) {
        // A message missing its body or its participant is discarded before the participant
        // comparison.
        if (msg.getBody() == null || msg.getParticipant() == null) {
            return;
        }

        // 是否是当前显示会话的消息
        if (msg.getParticipant().equals(fragment.participant)) {
            fragment.handler.post(new ChatRecvTask(this,msg));
        }
    }
}
