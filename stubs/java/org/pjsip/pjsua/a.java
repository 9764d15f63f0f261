// Stand-in for pjsip's Android callback interface org.pjsip.pjsua.a (obfuscated name), through
// which the native engine asks the Java side for timers and audio set-up. Implemented by the
// stand-in TimerWrapper.
package org.pjsip.pjsua;

public interface a {

    /** Schedules timer entry timerId to fire after delayInMs; 0 on success. */
    int a(int timerId, int timerType, int delayInMs);

    /** Cancels a scheduled timer entry; 0 when one was cancelled. */
    int a(int timerId, int timerType);

    /** 0 when the device can run audio at clockRate, -1 otherwise. */
    int a(int clockRate);

    /** Sets audio up for a call (video call when isVideo). */
    void a(boolean isVideo);

    /** Tears the call's audio down. */
    void a();

    /** Picks the microphone source. */
    void b();
}
