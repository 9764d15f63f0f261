/*
 * Long-press handler that shows a context menu built from the adapter's menuDelete items and
 * passes the selection to ChatAdapter$52$1, which reads this listener's message and position.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.service.BaseMessage;
import com.renlelia.qixin.ui.dialog.ContextMenuDialog;
import com.renlelia.xyjt.R;

class ChatAdapter$52
  implements View.OnLongClickListener
{
  final ChatAdapter adapter;
  final BaseMessage message;
  final int position;

  ChatAdapter$52(ChatAdapter paramChatAdapter, BaseMessage paramBaseMessage, int paramInt)
  {
    adapter = paramChatAdapter;
    message = paramBaseMessage;
    position = paramInt;
  }

  @Override
  public boolean onLongClick(View paramView)
  {
    ContextMenuDialog localContextMenuDialog = new ContextMenuDialog(this.adapter.context, this.adapter.context.getResources().getString(R.string.contexual_menu), this.adapter.menuDelete, 1);
    localContextMenuDialog.setListener(new ChatAdapter$52$1(this));
    localContextMenuDialog.show();
    // Returns false, unlike the other long-press handlers here, so the press is not reported as
    // consumed.
    return false;
  }
}
