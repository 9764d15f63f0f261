/*
 * Runnable that ChatNonTextListener posts for a non-text message such as a file; on the handler's
 * thread it passes the message to onMessageArrived.
 */
package com.renlelia.qixin.ui.fragment;

import com.renlelia.qixin.service.NonTextMessage;

class ChatNonTextTask implements Runnable {
    final ChatNonTextListener listener;
    final NonTextMessage message;
    ChatNonTextTask(ChatNonTextListener listener, NonTextMessage message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        listener.fragment.onMessageArrived(message);
    }
}
