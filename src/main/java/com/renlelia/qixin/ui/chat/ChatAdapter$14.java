/*
 * Plays a voice message on click. It logs an "mVoicemsg" analytics event and checks that the
 * tagged message's file exists. It then passes the path, the play icon's animation and the
 * captured repeat flag to the adapter's playVoice.
 */
package com.renlelia.qixin.ui.chat;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Toast;

import com.renlelia.qixin.service.NonTextMessage;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

class ChatAdapter$14
  implements View.OnClickListener
{
  final ChatAdapter adapter;
  final VoiceMessageViewHolder holder;
  final boolean repeat;

  ChatAdapter$14(ChatAdapter adapter, VoiceMessageViewHolder holder, boolean repeat)
  {
    this.adapter = adapter;
    this.holder = holder;
    this.repeat = repeat;
  }

  @Override
  public void onClick(View view)
  {
    MobclickAgent.onEvent(view.getContext(), "mVoicemsg");
    NonTextMessage message = (NonTextMessage)view.getTag();
    String path = message.getFilepath();
    // A missing file stops here with a toast, before playingMessage or the icon is changed.
    if (!new File(path).exists())
    {
      CustomToast.makeCustomText(this.adapter.context, this.adapter.context.getResources().getString(R.string.record_file_not_exists), Toast.LENGTH_SHORT).show();
      return;
    }
    // Set on the adapter before playVoice is called.
    this.adapter.playingMessage = message;
    // The background must be the receive_voice animation before the next line, which casts
    // getBackground() to AnimationDrawable.
    this.holder.playIcon.setBackgroundResource(R.anim.receive_voice);
    this.adapter.playVoice(path, (AnimationDrawable)this.holder.playIcon.getBackground(), this.holder.playIcon, false, this.repeat);
  }
}
