// Stand-in for pjsip's org.pjsip.pjsua.TimerWrapper: runs the native engine's timers on the main
// looper and fires them back through NativeSipPhone.JNI_pj_timer_fire. a(Context) creates it and
// hands it to NativeSipPhone as the callback object, a() destroys it. No audio (the stand-in
// engine carries none), so the audio callbacks only keep track of the state (and tell
// WebRtcAudioManager).
package org.pjsip.pjsua;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.renlelia.qixin.pjsip.NativeSipPhone;

import org.webrtc.voiceengine.WebRtcAudioManager;

public class TimerWrapper {

    private static TimerWrapper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SparseArray<Runnable> timers = new SparseArray<Runnable>();
    private final Callback callback = new Callback();
    private boolean audioUp;
    private boolean videoCall;

    private TimerWrapper(Context context) {
    }

    /** Creates the timer service (once) and registers it with the native phone. */
    public static synchronized void a(Context context) {
        if (instance == null) {
            instance = new TimerWrapper(context);
        }
        NativeSipPhone.setCallbackObject(instance.callback);
    }

    /** Cancels every pending timer and unregisters. */
    public static synchronized void a() {
        if (instance != null) {
            instance.cancelAll();
            instance = null;
        }
        NativeSipPhone.setCallbackObject(null);
    }

    private synchronized int schedule(final int timerId, int delayInMs) {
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
                NativeSipPhone.JNI_pj_timer_fire(timerId);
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

    private synchronized void cancelAll() {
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
