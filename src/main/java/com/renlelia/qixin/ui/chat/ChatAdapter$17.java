/*
 * Forwards a click to the holder's rightContainer, so this view runs the container's click
 * handler.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.utils.VersionUtils;

class ChatAdapter$17
  implements View.OnClickListener
{
  final ChatAdapter adapter;
  final FileMessageViewHolder holder;

  ChatAdapter$17(ChatAdapter adapter, FileMessageViewHolder holder)
  {
    this.adapter = adapter;
    this.holder = holder;
  }

  @Override
  public void onClick(View view)
  {
    // performClick also plays the click sound and sends an accessibility event; callOnClick does
    // neither.
    if (VersionUtils.supportsCallOnClick())
    {
      this.holder.rightContainer.callOnClick();
      return;
    }
    this.holder.rightContainer.performClick();
  }
}
