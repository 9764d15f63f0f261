/*
 * Click handler for the download-again text that ChatAdapter$42 shows. It hides that text, then
 * passes the message's bid to the adapter listener's onStringEvent.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.service.OfflineFile;

class ChatAdapter$42$1 implements View.OnClickListener {
    final ChatAdapter$42 parent;

    ChatAdapter$42$1(ChatAdapter$42 parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View view) {
        this.parent.holder.contentText.setVisibility(View.GONE);
        // The parent's message must be an OfflineFile or this cast throws.
        this.parent.adapter.listener.onStringEvent(((OfflineFile) this.parent.message).getBid());
    }
}
