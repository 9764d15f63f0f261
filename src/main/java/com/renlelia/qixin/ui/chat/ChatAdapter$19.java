package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.utils.VersionUtils;

/**
 * Forwards a click to the holder's errorIcon so both views share one handler. It uses callOnClick
 * when VersionUtils allows it and performClick otherwise.
 */
class ChatAdapter$19
  implements View.OnClickListener
{
  final ChatAdapter adapter;
  final FileMessageViewHolder holder;

  ChatAdapter$19(ChatAdapter adapter, FileMessageViewHolder holder)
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
