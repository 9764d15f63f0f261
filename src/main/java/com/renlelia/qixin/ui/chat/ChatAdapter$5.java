/*
 * Long-press handler for a non-text message row. It reads the message from the pressed view's tag,
 * shows either a delete-and-resend or a delete-and-forward context menu, and hands the choice to
 * ChatAdapter$5$1 along with the row position.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.service.NonTextMessage;
import com.renlelia.qixin.ui.dialog.ContextMenuDialog;
import com.renlelia.xyjt.R;

class ChatAdapter$5
  implements View.OnLongClickListener
{
  final ChatAdapter adapter;
  final int position;

  /**
   * The position is the adapter row that deleteMessage receives when the delete item is chosen.
   */
  ChatAdapter$5(ChatAdapter paramChatAdapter, int paramInt)
  {
    adapter = paramChatAdapter;
    position = paramInt;
  }

  @Override
  public boolean onLongClick(View paramView)
  {
    // The view's tag must hold a NonTextMessage, or the cast throws ClassCastException.
    NonTextMessage localNonTextMessage = (NonTextMessage)paramView.getTag();
    int status = localNonTextMessage.getStatus();
    ContextMenuDialog localContextMenuDialog;
    // Status 3 or 6 on a message not in the AppConstants.codeTwo direction gets the resend menu
    if (((status == 3) || (status == 6)) && (localNonTextMessage.getDirection() != com.renlelia.qixin.utils.AppConstants.codeTwo))
      localContextMenuDialog = new ContextMenuDialog(this.adapter.context, this.adapter.context.getResources().getString(R.string.contexual_menu), this.adapter.menuDeleteResend, 1);
    else
      localContextMenuDialog = new ContextMenuDialog(this.adapter.context, this.adapter.context.getResources().getString(R.string.contexual_menu), this.adapter.menuDeleteForward, 1);
    localContextMenuDialog.setListener(new ChatAdapter$5$1(this, localNonTextMessage));
    localContextMenuDialog.show();
    // Returning true consumes the long press.
    return true;
  }
}
