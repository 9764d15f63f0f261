/*
 * Binder stub that, when archived messages are deleted, posts a ChatDelArchiveTask to
 * ChatFragment's handler so that the reload runs on that thread.
 */
package com.renlelia.qixin.ui.fragment;

import com.renlelia.qixin.service.aidl.IRichMessageListener;

class ChatRichMessageListener extends IRichMessageListener.Stub {
    final ChatFragment fragment;
    ChatRichMessageListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDelArchiveMessage() {
        fragment.handler.post(new ChatDelArchiveTask(this));
    }
}
