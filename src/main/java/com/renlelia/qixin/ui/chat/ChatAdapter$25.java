package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.utils.VersionUtils;

/**
 * Sends a click on to the holder's errorIcon so the icon's handler runs. It prefers callOnClick
 * when VersionUtils allows it and falls back to performClick.
 */
class ChatAdapter$25
  implements View.OnClickListener
{
  final ChatAdapter adapter;
  final FileMessageViewHolder holder;

  ChatAdapter$25(ChatAdapter adapter, FileMessageViewHolder holder)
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
