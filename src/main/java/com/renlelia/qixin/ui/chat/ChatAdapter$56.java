/*
 * Long-press handler for a text message that shows a copy, delete and resend-or-forward context
 * menu and routes the chosen item to ChatAdapter$56$1.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.service.BaseMessage;
import com.renlelia.qixin.service.TextMessage;
import com.renlelia.qixin.ui.dialog.ContextMenuDialog;
import com.renlelia.xyjt.R;

class ChatAdapter$56
  implements View.OnLongClickListener
{
  final ChatAdapter adapter;
  final BaseMessage message;
  final int position;

  ChatAdapter$56(ChatAdapter paramChatAdapter, BaseMessage paramBaseMessage, int paramInt)
  {
    adapter = paramChatAdapter;
    message = paramBaseMessage;
    position = paramInt;
  }

  @Override
  public boolean onLongClick(View paramView)
  {
    ContextMenuDialog localContextMenuDialog;
    // A send state of 4 selects menuCopyDeleteResend, and any other state, such as 0 or 3, selects
    // menuCopyDeleteForward. The message must be a TextMessage or the cast throws.
    if (((TextMessage)this.message).getSendState() == 4)
      localContextMenuDialog = new ContextMenuDialog(this.adapter.context, this.adapter.context.getResources().getString(R.string.contexual_menu), this.adapter.menuCopyDeleteResend, 1);
    else
      localContextMenuDialog = new ContextMenuDialog(this.adapter.context, this.adapter.context.getResources().getString(R.string.contexual_menu), this.adapter.menuCopyDeleteForward, 1);
    localContextMenuDialog.setListener(new ChatAdapter$56$1(this));
    localContextMenuDialog.show();
    // Returns true so the long press is consumed.
    return true;
  }
}
