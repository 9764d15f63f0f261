/*
 * Runnable that ChatOfflineTransferListener posts for a system message from the current
 * participant; on the handler's thread it passes the message to onMessageArrived.
 */
package com.renlelia.qixin.ui.fragment;

import com.renlelia.qixin.service.SystemMessage;

class ChatSystemMessageTask implements Runnable {
    final ChatOfflineTransferListener listener;
    final SystemMessage message;
    ChatSystemMessageTask(ChatOfflineTransferListener listener,SystemMessage message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        listener.fragment.onMessageArrived(message);
    }
}
