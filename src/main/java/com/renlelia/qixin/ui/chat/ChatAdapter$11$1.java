/*
 * Acts on a choice from a message's context menu. Index 0 deletes the message by bid, participant
 * and the row position held by the outer listener. Index 1 either clears the transfer and
 * re-notifies the message with its MIME type (status 3), or passes it to notifyParcelable with 2.
 * Other indexes do nothing.
 */
package com.renlelia.qixin.ui.chat;

import com.renlelia.qixin.service.NonTextMessage;
import com.renlelia.qixin.ui.dialog.PairListener;

class ChatAdapter$11$1
  implements PairListener
{
  final ChatAdapter$11 outer;
  final NonTextMessage message;

  ChatAdapter$11$1(ChatAdapter$11 outer, NonTextMessage message)
  {
    this.outer = outer;
    this.message = message;
  }

  @Override
  public void onPairChanged(int which, int extra)
  {
    switch (which)
    {
    case 0:
      this.outer.adapter.deleteMessage(this.message.getBid(), this.message.getParticipant(), this.outer.position);
      break;
    case 1:
      // Status 3 is the same value for which the outer listener shows the menuDeleteResend items.
      if (this.message.getStatus() == 3)
      {
        this.outer.adapter.listener.onTransferClear(this.message.getBid());
        this.outer.adapter.listener.notifyNonTextMessage(this.message, this.message.getMimeType());
        break;
      }
      this.outer.adapter.listener.notifyParcelable(this.message, 2);
      break;
    default:
      break;
    }
  }
}
