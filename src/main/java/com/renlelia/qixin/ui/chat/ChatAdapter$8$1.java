/*
 * Menu callback for ChatAdapter$8's non-text message menu. Item 0 deletes the message at the
 * listener's row position, item 1 forwards it through notifyParcelable with type 3, and other
 * indices are ignored.
 */
package com.renlelia.qixin.ui.chat;

import com.renlelia.qixin.service.NonTextMessage;
import com.renlelia.qixin.ui.dialog.PairListener;

class ChatAdapter$8$1
  implements PairListener
{
  final ChatAdapter$8 longClickListener;
  final NonTextMessage message;

  ChatAdapter$8$1(ChatAdapter$8 paramLongClickListener, NonTextMessage paramNonTextMessage)
  {
    longClickListener = paramLongClickListener;
    message = paramNonTextMessage;
  }

  @Override
  public void onPairChanged(int paramInt1, int paramInt2)
  {
    switch (paramInt1)
    {
    case 0:
      this.longClickListener.adapter.deleteMessage(this.message.getBid(), this.message.getParticipant(), this.longClickListener.position);
      break;
    case 1:
      // Type 3 is the same value ChatAdapter$5$1 uses when forwarding a non-text message.
      this.longClickListener.adapter.listener.notifyParcelable(this.message, 3);
      break;
    default:
      break;
    }
  }
}
