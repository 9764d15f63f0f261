/*
 * Long-press handler that always shows the adapter's menuDelete context menu for the tagged
 * NonTextMessage. Unlike ChatAdapter$11, it never switches menus on status. The chosen item and
 * the captured position go to ChatAdapter$15$1.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.service.NonTextMessage;
import com.renlelia.qixin.ui.dialog.ContextMenuDialog;
import com.renlelia.xyjt.R;

class ChatAdapter$15
  implements View.OnLongClickListener
{
  final ChatAdapter adapter;
  final int position;

  ChatAdapter$15(ChatAdapter adapter, int position)
  {
    this.adapter = adapter;
    this.position = position;
  }

  @Override
  public boolean onLongClick(View view)
  {
    NonTextMessage message = (NonTextMessage)view.getTag();
    ContextMenuDialog dialog = new ContextMenuDialog(this.adapter.context, this.adapter.context.getResources().getString(R.string.contexual_menu), this.adapter.menuDelete, 1);
    dialog.setListener(new ChatAdapter$15$1(this, message));
    dialog.show();
    // Returning true consumes the long press, so no click follows it.
    return true;
  }
}
