/*
 * Completion callback for voice playback. It drops the finished message from the adapter's
 * unreadVoiceMessages, then either plays the entry now at that index or releases audio focus, and
 * finally resets the playing message, animation and bubble background. Removal shifts later
 * entries down, so the old index now holds the following unread message.
 */
package com.renlelia.qixin.ui.chat;

import android.media.MediaPlayer;

import com.renlelia.qixin.service.NonTextMessage;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;

class ChatAdapter$45 implements MediaPlayer.OnCompletionListener {
    final ChatAdapter adapter;
    final boolean autoPlay;

    ChatAdapter$45(ChatAdapter adapter, boolean autoPlay) {
        this.adapter = adapter;
        this.autoPlay = autoPlay;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        int playIndex = 0;
        List<NonTextMessage> toBeRemoved = new ArrayList();
        // Only the first entry whose bid matches is taken. With no match, or no playing message,
        // playIndex stays 0 and autoplay starts at the head of the list.
        for (NonTextMessage message : this.adapter.unreadVoiceMessages) {
            if (this.adapter.playingMessage != null && message.getBid().equals(this.adapter.playingMessage.getBid())) {
                playIndex = this.adapter.unreadVoiceMessages.indexOf(message);
                toBeRemoved.add(message);
                break;
            }
        }
        // Removal waits until after the loop so the list is not changed while it is being
        // iterated.
        if (!toBeRemoved.isEmpty()) {
            this.adapter.unreadVoiceMessages.removeAll(toBeRemoved);
        }
        // Example: with three unread messages and the second finishing, it is removed at index 1
        // and playVoiceAt(1) gets what was the third.
        if (this.autoPlay) {
            this.adapter.voicePlaying = true;
            this.adapter.playVoiceAt(playIndex);
        } else {
            this.adapter.abandonAudioFocus();
        }
        this.adapter.playingMessage = null;
        if (this.adapter.playingAnimation != null) {
            this.adapter.playingAnimation.stop();
            ((ChatActivity) this.adapter.context).pausePanelHelper();
        }
        if (this.adapter.playingView != null) {
            // The idle background follows voiceFromSelf: record_me_normal for the user's own
            // messages, record_other_normal otherwise.
            this.adapter.playingView.setBackgroundResource(this.adapter.voiceFromSelf ? R.drawable.record_me_normal : R.drawable.record_other_normal);
        }
    }
}
