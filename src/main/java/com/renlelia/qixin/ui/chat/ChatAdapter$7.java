/*
 * Click handler for a non-text message's retry control. It opens a MessageConfirmDialog for the
 * tagged message, titled with the rerev strings, keyed resume_nontext and answered by a
 * MessageActionListener on the adapter.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.service.NonTextMessage;
import com.renlelia.qixin.ui.dialog.MessageConfirmDialog;
import com.renlelia.xyjt.R;

class ChatAdapter$7
  implements View.OnClickListener
{
  final ChatAdapter adapter;

  ChatAdapter$7(ChatAdapter paramChatAdapter)
  {
    adapter = paramChatAdapter;
  }

  @Override
  public void onClick(View paramView)
  {
    // The clicked view's tag must hold a NonTextMessage, and that message is the one handed to the
    // dialog.
    NonTextMessage localNonTextMessage = (NonTextMessage)paramView.getTag();
    MessageConfirmDialog localMessageConfirmDialog = new MessageConfirmDialog(this.adapter.context, localNonTextMessage);
    String title = this.adapter.context.getResources().getText(R.string.rerev_message).toString();
    String content = this.adapter.context.getResources().getText(R.string.rerev_message_content).toString();
    localMessageConfirmDialog.setTitle(title);
    localMessageConfirmDialog.setContent(content);
    localMessageConfirmDialog.setMessageKey("resume_nontext");
    localMessageConfirmDialog.setListener(new MessageActionListener(this.adapter));
    localMessageConfirmDialog.show();
  }
}
