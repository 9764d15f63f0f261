/*
 * Long-press handler for a non-text message row. It shows a context menu and hands the chosen
 * item, with the position this listener was built with, to ChatAdapter$11$1.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.service.NonTextMessage;
import com.renlelia.qixin.ui.dialog.ContextMenuDialog;
import com.renlelia.xyjt.R;

class ChatAdapter$11
  implements View.OnLongClickListener
{
  final ChatAdapter adapter;
  /**
   * Row index fixed when the listener is created; it is later passed to deleteMessage.
   */
  final int position;

  ChatAdapter$11(ChatAdapter adapter, int position)
  {
    this.adapter = adapter;
    this.position = position;
  }

  @Override
  public boolean onLongClick(View view)
  {
    // The view's tag must be a NonTextMessage, or this cast throws ClassCastException.
    NonTextMessage message = (NonTextMessage)view.getTag();
    ContextMenuDialog dialog;
    // Only status 3 gets the adapter's menuDeleteResend items; every other status gets menuDelete.
    if (message.getStatus() == 3)
      dialog = new ContextMenuDialog(this.adapter.context, this.adapter.context.getResources().getString(R.string.contexual_menu), this.adapter.menuDeleteResend, 1);
    else
      dialog = new ContextMenuDialog(this.adapter.context, this.adapter.context.getResources().getString(R.string.contexual_menu), this.adapter.menuDelete, 1);
    dialog.setListener(new ChatAdapter$11$1(this, message));
    dialog.show();
    return true;
  }
}
