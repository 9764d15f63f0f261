package com.renlelia.qixin.ui.chat;

import com.renlelia.qixin.service.NonTextMessage;
import com.renlelia.qixin.ui.dialog.PairListener;

class ChatAdapter$5$1
  implements PairListener
{
  final ChatAdapter$5 longClickListener;
  final NonTextMessage message;

  ChatAdapter$5$1(ChatAdapter$5 paramLongClickListener, NonTextMessage paramNonTextMessage)
  {
    longClickListener = paramLongClickListener;
    message = paramNonTextMessage;
  }

  @Override
  public void onPairChanged(int paramInt1, int paramInt2)
  {
    // Item 0 deletes the message at the position stored by the long-click listener.
    switch (paramInt1)
    {
    case 0:
      this.longClickListener.adapter.deleteMessage(this.message.getBid(), this.message.getParticipant(), this.longClickListener.position);
      break;
    case 1:
      int status = this.message.getStatus();
      // As in ChatAdapter$5's menu: for status 3 or 6 on a message not in the codeTwo direction,
      // item 1 resends the file with its MIME type; otherwise item 1 forwards it as type 3.
      if (((status == 3) || (status == 6)) && (this.message.getDirection() != com.renlelia.qixin.utils.AppConstants.codeTwo))
      {
        this.longClickListener.adapter.listener.onTransferClear(this.message.getBid());
        this.longClickListener.adapter.listener.notifyNonTextMessage(this.message, this.message.getMimeType());
        break;
      }
      this.longClickListener.adapter.listener.notifyParcelable(this.message, 3);
      break;
    default:
      break;
    }
  }
}
