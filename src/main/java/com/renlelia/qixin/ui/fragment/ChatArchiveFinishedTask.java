/*
 * Runs after the archive fetch finishes and reloads the chat fragment's messages by calling
 * loadMessages with 0.
 */
package com.renlelia.qixin.ui.fragment;

class ChatArchiveFinishedTask implements Runnable {
    final ChatSessionListener listener;
    ChatArchiveFinishedTask(ChatSessionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.loadMessages(0);
    }
}
