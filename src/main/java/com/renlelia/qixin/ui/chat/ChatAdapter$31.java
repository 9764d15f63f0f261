package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.service.BaseMessage;
import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.xyjt.R;

/**
 * Pause button for a running transfer. The message must be an OfflineFile.
 */
class ChatAdapter$31 implements View.OnClickListener {
    final ChatAdapter adapter;
    final FileMessageViewHolder holder;
    final BaseMessage message;

    ChatAdapter$31(ChatAdapter adapter, FileMessageViewHolder fileMessageViewHolder, BaseMessage baseMessage) {
        this.adapter = adapter;
        this.holder = fileMessageViewHolder;
        this.message = baseMessage;
    }

    @Override
    public void onClick(View view) {
        // The localized label doubles as the state. This acts only while the text equals the pause
        // string, so changing that resource changes the behavior.
        if (this.holder.sizeText.getText().equals(view.getContext().getResources().getString(R.string.pause))) {
            this.adapter.listener.onTransferStart(((OfflineFile) this.message).getBid());
        }
    }
}
