/*
 * Playback-completion listener for a voice message. It marks the message as heard, refreshes the
 * list, then asks the adapter to play the entry at the stored position.
 */
package com.renlelia.qixin.ui.chat;

import android.media.MediaPlayer;

import com.renlelia.qixin.service.NonTextMessage;

class ChatAdapter$54
  implements MediaPlayer.OnCompletionListener
{
  final ChatAdapter adapter;
  final NonTextMessage message;
  final int position;

  ChatAdapter$54(ChatAdapter paramChatAdapter, NonTextMessage paramNonTextMessage, int paramInt)
  {
    adapter = paramChatAdapter;
    message = paramNonTextMessage;
    position = paramInt;
  }

  @Override
  public void onCompletion(MediaPlayer paramMediaPlayer)
  {
    this.adapter.unreadVoiceMessages.remove(this.message);
    // The flag is cleared before playVoiceAt runs, so that call finds no voice playing.
    this.adapter.isPlayingVoice = false;
    this.adapter.notifyDataSetChanged();
    this.adapter.playVoiceAt(this.position);
  }
}
