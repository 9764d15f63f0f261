/*
 * Click handler for a text message's resend control. It builds a MessageConfirmDialog for the
 * message in the clicked view's tag, labels it with the resend title and text, and shows it.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.service.TextMessage;
import com.renlelia.qixin.ui.dialog.MessageConfirmDialog;
import com.renlelia.xyjt.R;

class ChatAdapter$57
  implements View.OnClickListener
{
  final ChatAdapter adapter;

  ChatAdapter$57(ChatAdapter paramChatAdapter)
  {
    adapter = paramChatAdapter;
  }

  @Override
  public void onClick(View paramView)
  {
    // The clicked view's tag must hold a TextMessage.
    TextMessage localTextMessage = (TextMessage)paramView.getTag();
    MessageConfirmDialog localMessageConfirmDialog = new MessageConfirmDialog(this.adapter.context, localTextMessage);
    String title = this.adapter.context.getResources().getText(R.string.resend_message).toString();
    String content = this.adapter.context.getResources().getText(R.string.resend_message_content).toString();
    localMessageConfirmDialog.setTitle(title);
    localMessageConfirmDialog.setContent(content);
    // The key resend_msg and a MessageActionListener on the adapter go with the dialog, and
    // ChatAdapter$7 uses the same listener type with the key resume_nontext.
    localMessageConfirmDialog.setMessageKey("resend_msg");
    localMessageConfirmDialog.setListener(new MessageActionListener(this.adapter));
    localMessageConfirmDialog.show();
  }
}
