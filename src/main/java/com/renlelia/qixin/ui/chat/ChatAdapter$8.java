/*
 * Long-press handler for a non-text message. It shows a delete-and-forward menu when the message
 * status is 2 and a delete-only menu otherwise, and passes the choice and the message to
 * ChatAdapter$8$1.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.service.NonTextMessage;
import com.renlelia.qixin.ui.dialog.ContextMenuDialog;
import com.renlelia.xyjt.R;

class ChatAdapter$8
  implements View.OnLongClickListener
{
  final ChatAdapter adapter;
  final int position;

  ChatAdapter$8(ChatAdapter paramChatAdapter, int paramInt)
  {
    adapter = paramChatAdapter;
    position = paramInt;
  }

  @Override
  public boolean onLongClick(View paramView)
  {
    // The view's tag must hold a NonTextMessage, which is read at press time rather than captured
    // when the listener was made.
    NonTextMessage localNonTextMessage = (NonTextMessage)paramView.getTag();
    ContextMenuDialog localContextMenuDialog;
    if (localNonTextMessage.getStatus() == 2)
      localContextMenuDialog = new ContextMenuDialog(this.adapter.context, this.adapter.context.getResources().getString(R.string.contexual_menu), this.adapter.menuDeleteForward, 1);
    else
      localContextMenuDialog = new ContextMenuDialog(this.adapter.context, this.adapter.context.getResources().getString(R.string.contexual_menu), this.adapter.menuDelete, 1);
    localContextMenuDialog.setListener(new ChatAdapter$8$1(this, localNonTextMessage));
    localContextMenuDialog.show();
    // Returns true so the long press is consumed.
    return true;
  }
}
