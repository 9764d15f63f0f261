// Stand-in for org.webrtc.voiceengine.WebRtcAudioManager (the VoIP engine's audio manager;
// isAudioActive is not in upstream WebRTC). Reports whether call audio is set up: the stand-in
// TimerWrapper sets it when the SIP engine sets up / tears down a call's audio.
package org.webrtc.voiceengine;

public class WebRtcAudioManager {

    private static volatile boolean audioActive;

    /** Set by the audio layer when it starts or stops playing/recording. */
    public static void setAudioActive(boolean active) {
        audioActive = active;
    }

    public static boolean isAudioActive() {
        return audioActive;
    }
}
