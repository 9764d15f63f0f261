/*
 * Posted after archived messages are deleted; it reloads the chat's messages first, then calls
 * onFlagChanged(false) on the fragment.
 */
package com.renlelia.qixin.ui.fragment;

class ChatDelArchiveTask implements Runnable {
    final ChatRichMessageListener listener;
    ChatDelArchiveTask(ChatRichMessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.loadMessages(0);
        listener.fragment.onFlagChanged(false);
    }
}
