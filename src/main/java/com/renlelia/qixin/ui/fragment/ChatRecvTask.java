/*
 * Runnable that ChatRecvListener posts for a pushed text message of the open conversation; it
 * hands the message to onMessageArrived.
 */
package com.renlelia.qixin.ui.fragment;

import com.renlelia.qixin.service.TextMessage;

class ChatRecvTask implements Runnable {
    final ChatRecvListener listener;
    final TextMessage message;
    ChatRecvTask(ChatRecvListener listener,TextMessage message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        listener.fragment.onMessageArrived(message);
    }
}
