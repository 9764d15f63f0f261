package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.utils.VersionUtils;

/**
 * Relays a click to the holder's rightContainer so the container's handler runs. It uses
 * callOnClick if VersionUtils allows it, else performClick.
 */
class ChatAdapter$27
  implements View.OnClickListener
{
  final ChatAdapter adapter;
  final FileMessageViewHolder holder;

  ChatAdapter$27(ChatAdapter adapter, FileMessageViewHolder holder)
  {
    this.adapter = adapter;
    this.holder = holder;
  }

  @Override
  public void onClick(View view)
  {
    if (VersionUtils.supportsCallOnClick())
    {
      this.holder.rightContainer.callOnClick();
      return;
    }
    this.holder.rightContainer.performClick();
  }
}
