/*
 * Runnable that ChatMessageListener posts while a text message is being sent; it passes the
 * message to the fragment's onMessageArrived.
 */
package com.renlelia.qixin.ui.fragment;

import com.renlelia.qixin.service.TextMessage;

class ChatSendingTask implements Runnable {
    final ChatMessageListener listener;
    final TextMessage message;
    ChatSendingTask(ChatMessageListener listener, TextMessage message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        listener.fragment.onMessageArrived(message);
    }
}
