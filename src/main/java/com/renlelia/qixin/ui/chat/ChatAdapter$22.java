package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.utils.VersionUtils;

/**
 * Passes a click on to the holder's errorIcon, running the handler attached there. It uses
 * callOnClick if VersionUtils allows it, else performClick.
 */
class ChatAdapter$22
  implements View.OnClickListener
{
  final ChatAdapter adapter;
  final FileMessageViewHolder holder;

  ChatAdapter$22(ChatAdapter adapter, FileMessageViewHolder holder)
  {
    this.adapter = adapter;
    this.holder = holder;
  }

  @Override
  public void onClick(View view)
  {
    if (VersionUtils.supportsCallOnClick())
    {
      this.holder.errorIcon.callOnClick();
      return;
    }
    this.holder.errorIcon.performClick();
  }
}
