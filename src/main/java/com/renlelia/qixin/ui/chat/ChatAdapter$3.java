/*
 * Tap handler that asks the user to confirm resending a non-text message. It reads the
 * NonTextMessage from the view's tag, fills a MessageConfirmDialog with the resend title and text,
 * and leaves the action to a new MessageActionListener.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.service.NonTextMessage;
import com.renlelia.qixin.ui.dialog.MessageConfirmDialog;
import com.renlelia.xyjt.R;

class ChatAdapter$3 implements View.OnClickListener {
    final ChatAdapter adapter;

    ChatAdapter$3(ChatAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        NonTextMessage message = (NonTextMessage) v.getTag();
        MessageConfirmDialog dialog = new MessageConfirmDialog(this.adapter.context, message);
        String title = this.adapter.context.getResources().getText(R.string.resend_message).toString();
        String content = this.adapter.context.getResources().getText(R.string.resend_message_content).toString();
        dialog.setTitle(title);
        dialog.setContent(content);
        // The confirm handlers here all build the same dialog and listener and differ only in
        // title, text and this key, so the key string is what sets this one apart.
        dialog.setMessageKey("resend_nontext");
        dialog.setListener(new MessageActionListener(this.adapter));
        dialog.show();
    }
}
