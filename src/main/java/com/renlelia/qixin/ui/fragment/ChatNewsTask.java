/*
 * Runnable that ChatNonTextListener posts for a news message; on the fragment's handler thread it
 * hands the message to onMessageArrived.
 */
package com.renlelia.qixin.ui.fragment;

import com.renlelia.qixin.service.NewsMessage;

class ChatNewsTask implements Runnable {
    final ChatNonTextListener listener;
    final NewsMessage message;
    ChatNewsTask(ChatNonTextListener listener, NewsMessage message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        listener.fragment.onMessageArrived(message);
    }
}
