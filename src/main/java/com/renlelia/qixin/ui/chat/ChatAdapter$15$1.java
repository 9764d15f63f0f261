/*
 * Acts on a menu choice for a non-text message. Index 0 deletes it by bid, participant and the
 * captured row position. Index 1 passes it to the listener's notifyParcelable with 2. Other
 * indexes do nothing.
 */
package com.renlelia.qixin.ui.chat;

import com.renlelia.qixin.service.NonTextMessage;
import com.renlelia.qixin.ui.dialog.PairListener;

class ChatAdapter$15$1
  implements PairListener
{
  final ChatAdapter$15 outer;
  final NonTextMessage message;

  ChatAdapter$15$1(ChatAdapter$15 outer, NonTextMessage message)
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
      this.outer.adapter.listener.notifyParcelable(this.message, 2);
      break;
    default:
      break;
    }
  }
}
