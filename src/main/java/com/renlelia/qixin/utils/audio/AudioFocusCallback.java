package com.renlelia.qixin.utils.audio;

/**
 * Told by AudioFocusHelper when audio focus is gained or lost. The player (ChatAdapter) and the
 * recorder (RecordButton) each override the pair they use; the others do nothing.
 */
public interface AudioFocusCallback {
    /** Focus (re)gained. */
    default void onGainedAudioFocus() {
    }

    /** Focus lost; canDuck when the loss is transient and playback may go on quietly. */
    default void onLostAudioFocus(boolean canDuck) {
    }

    /** Focus lost for good. */
    default void onAudioFocusLost() {
    }

    /** true on gain, false on any loss. */
    default void onAudioFocusChanged(boolean hasFocus) {
    }
}
