/*
 * Relays offline-file transfer updates and system messages to ChatFragment through its handler,
 * and reloads the list when offline files change.
 */
package com.renlelia.qixin.ui.fragment;

import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.service.SystemMessage;
import com.renlelia.qixin.ui.listener.OfflineTransferListener;

class ChatOfflineTransferListener extends OfflineTransferListener {
    final ChatFragment fragment;
    ChatOfflineTransferListener(ChatFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onProcessTransfer(OfflineFile offlineFile) {
        // Null transfer updates are ignored.
        if (offlineFile != null) {
            fragment.handler.post(new OfflineFileTask(this,offlineFile));
        }
    }

    @Override
    public void onSystemMessage(SystemMessage msg) {
        // System messages whose sender is not the open conversation's participant are dropped.
        if (msg.getSender().equals(fragment.participant)) {
            fragment.handler.post(new ChatSystemMessageTask(this,msg));
        }
    }

    @Override
    public void notifyOfflineFileChanged() {
        // 消息发生了变化，去数据库把消息重新取一遍
            fragment.loadMessages(0);
            // This reload is not posted to the handler, so it runs on whichever thread delivers
            // the notification.
            fragment.adapter.notifyDataSetChanged();
    }
}
