/*
 * Receives a callback for each state a text message passes through and posts a matching task to
 * ChatFragment's handler. Every one of those tasks passes the message to the fragment's
 * onMessageArrived, so list updates run on the handler's thread in the order they were posted.
 */
package com.renlelia.qixin.ui.fragment;

import com.renlelia.qixin.service.TextMessage;
import com.renlelia.qixin.ui.listener.MessageListener;

class ChatMessageListener extends MessageListener {
    final ChatFragment fragment;
    ChatMessageListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProcessMessage(TextMessage message) {
        fragment.handler.post(new ChatReceivedTask(this,message));
    }

    @Override
    public void onProcessSendingMessage(TextMessage message) {
        fragment.handler.post(new ChatSendingTask(this,message));
    }

    @Override
    public void onProcessSentMessage(TextMessage message) {
        fragment.handler.post(new ChatSentTask(this,message));
    }

    @Override
    public void onProcessAckedMessage(TextMessage message) {
        fragment.handler.post(new ChatAckedTask(this,message));
    }

    @Override
    public void onProcessSendTimeoutMessage(TextMessage message) {
        fragment.handler.post(new ChatSendTimeoutTask(this,message));
    }
}
