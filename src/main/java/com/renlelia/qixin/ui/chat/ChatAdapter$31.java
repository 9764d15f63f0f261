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
        // string, so changing that resource changes the behavior. Switching the label to go_on
        // means a second tap is ignored here and reaches the resume handler (ChatAdapter$33).
        if (this.holder.sizeText.getText().equals(view.getContext().getResources().getString(R.string.pause))) {
            this.holder.sizeText.setText(R.string.go_on);
            // onTransferStart is the listener's pause: ChatFragment hands it to OfflineTransfer.pause.
            this.adapter.listener.onTransferStart(((OfflineFile) this.message).getBid());
        }
    }
}
