/*
 * Double-tap handler for a text message that opens ShowTextActivity with the message body under
 * the show_text extra.
 */
package com.renlelia.qixin.ui.chat;

import android.content.Intent;
import android.view.View;

import com.renlelia.qixin.DoubleClickListener;
import com.renlelia.qixin.service.BaseMessage;
import com.renlelia.qixin.service.TextMessage;
import com.renlelia.qixin.ui.ShowTextActivity;

class ChatAdapter$55 extends DoubleClickListener
{
  final ChatAdapter adapter;
  final BaseMessage message;

  ChatAdapter$55(ChatAdapter paramChatAdapter, BaseMessage paramBaseMessage)
  {
    adapter = paramChatAdapter;
    message = paramBaseMessage;
  }

  @Override
  public void onDoubleClick(View paramView)
  {
    Intent localIntent = new Intent(this.adapter.context, ShowTextActivity.class);
    // The captured message must be a TextMessage, or a double tap throws ClassCastException.
    localIntent.putExtra("show_text", ((TextMessage)this.message).getBody());
    this.adapter.context.startActivity(localIntent);
  }
}
