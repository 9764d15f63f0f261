/*
 * Tap handler that builds the same resume-receive confirmation as ChatAdapter$37, with identical
 * text, button labels and key, taking the OfflineFile from the view's tag.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.ui.dialog.MessageConfirmDialog;
import com.renlelia.xyjt.R;

class ChatAdapter$39 implements View.OnClickListener {
    final ChatAdapter adapter;

    ChatAdapter$39(ChatAdapter adapter) {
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
        dialog.setPositiveText(this.adapter.context.getResources().getString(R.string.accept));
        dialog.setNegativeText(this.adapter.context.getResources().getString(R.string.cancel));
        // The key matches ChatAdapter$37's, so both dialogs lead to the same handling in
        // MessageActionListener.
        dialog.setMessageKey("resume_recv_file");
        dialog.setListener(new MessageActionListener(this.adapter));
        dialog.show();
    }
}
