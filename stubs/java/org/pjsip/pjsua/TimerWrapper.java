// Stand-in for pjsip's org.pjsip.pjsua.TimerWrapper: runs the native engine's timers on the main
// looper. a(Context) creates it, a() destroys it. Its callback object (an org.pjsip.pjsua.a) is
// what the native engine (stubs/native/ntxsip.c) hands to NativeSipPhone.setCallbackObject at
// init, so NativeSipPhone.timer_schedule_wrapper lands here; a due timer goes back to the engine
// through fire(). No audio (the stand-in engine carries none), so the audio callbacks only keep
// track of the state (and tell WebRtcAudioManager).
package org.pjsip.pjsua;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import org.webrtc.voiceengine.WebRtcAudioManager;

public class TimerWrapper {

    private static TimerWrapper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SparseArray<Runnable> timers = new SparseArray<Runnable>();
    private final Callback callback = new Callback();
    private boolean destroyed;
    private boolean audioUp;
    private boolean videoCall;

    private TimerWrapper(Context context) {
    }

    /** Creates the timer service (once). */
    public static synchronized void a(Context context) {
        if (instance == null) {
            instance = new TimerWrapper(context);
        }
    }

    /** Cancels every pending timer; later schedules fail (-1) until a(Context) runs again. */
    public static synchronized void a() {
        if (instance != null) {
            instance.destroy();
            instance = null;
        }
    }

    /** The callback object of the running timer service, or null. Called by the native engine. */
    static synchronized org.pjsip.pjsua.a callback() {
        return instance == null ? null : instance.callback;
    }

    /** Fires the engine's timer entry (same as NativeSipPhone.JNI_pj_timer_fire). */
    private static native void fire(int timerId);

    private synchronized int schedule(final int timerId, int delayInMs) {
        if (destroyed) {
            return -1;
        }
        cancel(timerId);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                synchronized (TimerWrapper.this) {
                    if (timers.get(timerId) != this) {
                        return;
                    }
                    timers.remove(timerId);
                }
                fire(timerId);
            }
        };
        timers.put(timerId, r);
        handler.postDelayed(r, Math.max(0, delayInMs));
        return 0;
    }

    private synchronized int cancel(int timerId) {
        Runnable r = timers.get(timerId);
        if (r == null) {
            return -1;
        }
        timers.remove(timerId);
        handler.removeCallbacks(r);
        return 0;
    }

    private synchronized void destroy() {
        destroyed = true;
        for (int i = 0; i < timers.size(); i++) {
            handler.removeCallbacks(timers.valueAt(i));
        }
        timers.clear();
    }

    private class Callback implements org.pjsip.pjsua.a {

        @Override
        public int a(int timerId, int timerType, int delayInMs) {
            return schedule(timerId, delayInMs);
        }

        @Override
        public int a(int timerId, int timerType) {
            return cancel(timerId);
        }

        @Override
        public int a(int clockRate) {
            switch (clockRate) {
                case 8000:
                case 16000:
                case 32000:
                case 44100:
                case 48000:
                    return 0;
                default:
                    return -1;
            }
        }

        @Override
        public void a(boolean isVideo) {
            audioUp = true;
            videoCall = isVideo;
            WebRtcAudioManager.setAudioActive(true);
        }

        @Override
        public void a() {
            audioUp = false;
            videoCall = false;
            WebRtcAudioManager.setAudioActive(false);
        }

        @Override
        public void b() {
            // one microphone source; nothing to pick
        }
    }
}
