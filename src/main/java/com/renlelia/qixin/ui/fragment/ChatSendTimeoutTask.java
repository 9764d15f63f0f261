/*
 * Runnable that ChatMessageListener posts when sending a text message times out; it passes the
 * message to onMessageArrived on the handler's thread.
 */
package com.renlelia.qixin.ui.fragment;

import com.renlelia.qixin.service.TextMessage;

class ChatSendTimeoutTask implements Runnable {
    final ChatMessageListener listener;
    final TextMessage message;
    ChatSendTimeoutTask(ChatMessageListener listener, TextMessage message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        listener.fragment.onMessageArrived(message);
    }
}
