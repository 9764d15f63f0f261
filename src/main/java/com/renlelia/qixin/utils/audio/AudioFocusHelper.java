/*
 * Asks the system for audio focus on the music stream with the caller's duration hint and
 * registers itself as the listener. It turns each focus change it handles into calls on one
 * callback. abandonFocus passes the same listener, so it releases what requestFocus took.
 */
package com.renlelia.qixin.utils.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and abandons audio focus on the given stream for voice playback or recording, and
 * forwards focus changes to its callback.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private final AudioManager audioManager;
    private final AudioFocusCallback callback;

    public AudioFocusHelper(Context context, AudioFocusCallback callback) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.callback = callback;
    }

    /** durationHint: AudioManager.AUDIOFOCUS_GAIN_TRANSIENT (2), ..._EXCLUSIVE (4) and so on. */
    public boolean requestFocus(int durationHint) {
        // Returns false when there is no audio service or the request is not granted.
        return audioManager != null && audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, durationHint) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public boolean abandonFocus() {
        return audioManager != null
                && audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // A null callback is allowed; focus changes are then ignored.
        if (callback == null) {
            return;
        }
        // The callback methods are called in a fixed order. A gain calls onGainedAudioFocus and
        // then onAudioFocusChanged(true). A permanent loss calls onLostAudioFocus(false),
        // onAudioFocusLost and onAudioFocusChanged(false). A transient loss does the same without
        // onAudioFocusLost. A duckable loss calls onLostAudioFocus(true). Any other code is
        // ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                callback.onGainedAudioFocus();
                callback.onAudioFocusChanged(true);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                callback.onLostAudioFocus(false);
                callback.onAudioFocusLost();
                callback.onAudioFocusChanged(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                callback.onLostAudioFocus(false);
                callback.onAudioFocusChanged(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                callback.onLostAudioFocus(true);
                callback.onAudioFocusChanged(false);
                break;
            default:
                break;
        }
    }
}
