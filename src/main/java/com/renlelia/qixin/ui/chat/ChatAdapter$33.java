/*
 * Resume handler for a paused file transfer, paired with ChatAdapter$31. It acts only while
 * sizeText reads the go_on string, which that pause handler sets. It then switches the label back
 * to pause, shows the captured time formatted as a size in deliveredText, and calls the listener
 * with the file's bid.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.filemanage.FileOpener;
import com.renlelia.qixin.service.BaseMessage;
import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.xyjt.R;

class ChatAdapter$33 implements View.OnClickListener {
    final ChatAdapter adapter;
    final FileMessageViewHolder holder;
    final BaseMessage message;
    final long time;

    ChatAdapter$33(ChatAdapter adapter, FileMessageViewHolder fileMessageViewHolder, long time, BaseMessage baseMessage) {
        this.adapter = adapter;
        this.holder = fileMessageViewHolder;
        this.time = time;
        this.message = baseMessage;
    }

    @Override
    public void onClick(View view) {
        // With any other label, pause included, this does nothing, so a single tap never both
        // pauses and resumes.
        if (this.holder.sizeText.getText().equals(view.getContext().getResources().getString(R.string.go_on))) {
            this.holder.sizeText.setText(R.string.pause);
            // time was fixed when this listener was built and is only formatted here, not re-read.
            this.holder.deliveredText.setText(FileOpener.formatFileSize(this.time));
            // onTransferCancel is the listener's resume: ChatFragment hands it to OfflineTransfer.resumeRecvPauseFile.
            this.adapter.listener.onTransferCancel(((OfflineFile) this.message).getBid());
        }
    }
}
