/*
 * Click handler that asks for confirmation before resending a non-text message. The view's tag
 * must hold the NonTextMessage. That message goes into a MessageConfirmDialog with the resend
 * title and text, and a MessageActionListener bound to the adapter answers it.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.service.NonTextMessage;
import com.renlelia.qixin.ui.dialog.MessageConfirmDialog;
import com.renlelia.xyjt.R;

class ChatAdapter$10
  implements View.OnClickListener
{
  final ChatAdapter adapter;

  ChatAdapter$10(ChatAdapter adapter)
  {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View view)
  {
    NonTextMessage message = (NonTextMessage)view.getTag();
    MessageConfirmDialog dialog = new MessageConfirmDialog(this.adapter.context, message);
    String title = this.adapter.context.getResources().getText(R.string.resend_message).toString();
    String content = this.adapter.context.getResources().getText(R.string.resend_message_content).toString();
    dialog.setTitle(title);
    dialog.setContent(content);
    // The key separates this action from the other keys set on MessageConfirmDialog in this
    // package, such as "cancel_transfer" and "resume_recv_file".
    dialog.setMessageKey("resend_nontext");
    dialog.setListener(new MessageActionListener(this.adapter));
    dialog.show();
  }
}
