/*
 * Posts a ChatArchiveFinishedTask to ChatFragment's handler when fetching archived messages
 * finishes, which makes the fragment reload its messages.
 */
package com.renlelia.qixin.ui.fragment;

import com.renlelia.qixin.ui.listener.SessionListener;

class ChatSessionListener extends SessionListener {
    final ChatFragment fragment;
    ChatSessionListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFetchArchiveMessageFinished() {
        fragment.handler.post(new ChatArchiveFinishedTask(this));
    }
}
