/*
 * Tap handler that asks the user to confirm receiving a non-text message again. It takes the
 * NonTextMessage from the view's tag, uses the rerev_message title and syn_message_content text,
 * and hands the choice to MessageActionListener under the key "resume_nontext".
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.service.NonTextMessage;
import com.renlelia.qixin.ui.dialog.MessageConfirmDialog;
import com.renlelia.xyjt.R;

class ChatAdapter$4 implements View.OnClickListener {
    final ChatAdapter adapter;

    ChatAdapter$4(ChatAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        NonTextMessage message = (NonTextMessage) v.getTag();
        MessageConfirmDialog dialog = new MessageConfirmDialog(this.adapter.context, message);
        String title = this.adapter.context.getResources().getText(R.string.rerev_message).toString();
        String content = this.adapter.context.getResources().getText(R.string.syn_message_content).toString();
        dialog.setTitle(title);
        dialog.setContent(content);
        // This key is one word away from ChatAdapter$3's "resend_nontext"; keep the two distinct
        // when editing either.
        dialog.setMessageKey("resume_nontext");
        dialog.setListener(new MessageActionListener(this.adapter));
        dialog.show();
    }
}
