package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.utils.VersionUtils;

/**
 * Routes a click to the holder's errorIcon, so this view triggers the icon's handler. It calls
 * callOnClick where VersionUtils reports support and performClick elsewhere.
 */
class ChatAdapter$21
  implements View.OnClickListener
{
  final ChatAdapter adapter;
  final FileMessageViewHolder holder;

  ChatAdapter$21(ChatAdapter adapter, FileMessageViewHolder holder)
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
