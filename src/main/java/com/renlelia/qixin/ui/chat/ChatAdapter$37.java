/*
 * Tap handler that asks whether to resume receiving a file. It takes the OfflineFile from the
 * view's tag and shows a MessageConfirmDialog with the resume_file_recv text, accept and cancel
 * button labels, and the "resume_recv_file" key for MessageActionListener.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.ui.dialog.MessageConfirmDialog;
import com.renlelia.xyjt.R;

class ChatAdapter$37 implements View.OnClickListener {
    final ChatAdapter adapter;

    ChatAdapter$37(ChatAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        OfflineFile offlineFile = (OfflineFile) v.getTag();
        MessageConfirmDialog dialog = new MessageConfirmDialog(this.adapter.context, offlineFile);
        String title = this.adapter.context.getResources().getString(R.string.tip);
        String content = this.adapter.context.getResources().getString(R.string.resume_file_recv);
        dialog.setTitle(title);
        dialog.setContent(content);
        // Unlike the resend and cancel dialogs built in these handlers, this one sets both button
        // labels; the others keep the dialog's own defaults.
        dialog.setPositiveText(this.adapter.context.getResources().getString(R.string.accept));
        dialog.setNegativeText(this.adapter.context.getResources().getString(R.string.cancel));
        dialog.setMessageKey("resume_recv_file");
        dialog.setListener(new MessageActionListener(this.adapter));
        dialog.show();
    }
}
