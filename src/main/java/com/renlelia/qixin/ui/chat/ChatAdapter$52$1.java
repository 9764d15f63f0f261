/*
 * Menu callback for ChatAdapter$52's delete-only menu, where item 0 deletes the message that
 * listener holds at its row position and every other index is ignored.
 */
package com.renlelia.qixin.ui.chat;

import com.renlelia.qixin.ui.dialog.PairListener;

class ChatAdapter$52$1
  implements PairListener
{
  final ChatAdapter$52 longClickListener;

  ChatAdapter$52$1(ChatAdapter$52 param52)
  {
    longClickListener = param52;
  }

  @Override
  public void onPairChanged(int paramInt1, int paramInt2)
  {
    switch (paramInt1)
    {
    case 0:
      this.longClickListener.adapter.deleteMessage(this.longClickListener.message.getBid(), this.longClickListener.message.getParticipant(), this.longClickListener.position);
      break;
    default:
      break;
    }
  }
}
