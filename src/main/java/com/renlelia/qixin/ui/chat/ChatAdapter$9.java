/*
 * Click handler for a voice message. It checks that the recording file exists, records the message
 * as the one playing, starts the send_voice animation on the play icon and hands the file path to
 * ChatAdapter.playVoice.
 */
package com.renlelia.qixin.ui.chat;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Toast;

import com.renlelia.qixin.service.NonTextMessage;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.xyjt.R;

import java.io.File;

class ChatAdapter$9
  implements View.OnClickListener
{
  final ChatAdapter adapter;
  final VoiceMessageViewHolder viewHolder;

  ChatAdapter$9(ChatAdapter paramChatAdapter, VoiceMessageViewHolder paramVoiceMessageViewHolder)
  {
    adapter = paramChatAdapter;
    viewHolder = paramVoiceMessageViewHolder;
  }

  @Override
  public void onClick(View paramView)
  {
    NonTextMessage localNonTextMessage = (NonTextMessage)paramView.getTag();
    String str = localNonTextMessage.getFilepath();
    // A missing file shows record_file_not_exists and leaves playingMessage unchanged.
    if (!new File(str).exists())
    {
      CustomToast.makeCustomText(this.adapter.context, this.adapter.context.getResources().getString(R.string.record_file_not_exists), Toast.LENGTH_SHORT).show();
      return;
    }
    this.adapter.playingMessage = localNonTextMessage;
    // The background must be set before it is read back, and R.anim.send_voice must inflate to an
    // AnimationDrawable or the cast below throws.
    this.viewHolder.playIcon.setBackgroundResource(R.anim.send_voice);
    this.adapter.playVoice(str, (AnimationDrawable)this.viewHolder.playIcon.getBackground(), this.viewHolder.playIcon, true, false);
  }
}
