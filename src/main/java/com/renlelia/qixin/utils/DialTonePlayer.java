package com.renlelia.qixin.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.util.Log;

import java.util.Timer;

/**
 * Dial tone play utility to be used both in dialer and initial call screen
 */
public class DialTonePlayer {
    private final static String TAG = DialTonePlayer.class.getSimpleName();
    private Activity activity;
    private int streamType;
    /**
     * Guarded by lock, since PlayToneThread and StopToneTask use it from other threads.
     */
    ToneGenerator toneGenerator = null;
    Object lock = new Object();
    private Vibrator vibrator = null;
    Timer timer = null;
    public int ringerMode;
    private boolean earpieceMode;
    private boolean toneEnabled = true;
    private boolean vibrateEnabled = false;

    public DialTonePlayer(Activity activity, boolean useEarpiece) {
        this.activity = activity;
        this.earpieceMode = useEarpiece;
        this.streamType = !useEarpiece ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
    }

    /**
     * Prepare the tone generator, vibrator and ringer mode.
     * Call this function before playing any dial tone.
     */
    public void initialize() {
        if(toneEnabled) {
            synchronized(lock) {
                if(timer == null) {
                    timer = new Timer("Dialtone-timer");
                }
                if(toneGenerator == null) {
                    try {
                        // Volume 80 on ToneGenerator's 0 to 100 scale. A RuntimeException here
                        // leaves toneGenerator null, and tones are then silently skipped.
                        toneGenerator = new ToneGenerator(streamType, 80);
                        if(!earpieceMode) {
                            // In earpiece mode the activity's volume-key stream is left unchanged.
                            activity.setVolumeControlStream(streamType);
                        }
                    } catch(RuntimeException ex) {
                        toneGenerator = null;
                    }
                }
            }
        } else {
            timer = null;
            toneGenerator = null;
        }

        if(vibrateEnabled) {
            if(vibrator == null) {
                vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            }
        } else {
            vibrator = null;
        }

        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The ringer mode is read once here. playDialTone uses this snapshot, so call initialize
        // again to pick up a change.
        ringerMode = audioManager.getRingerMode();
    }

    /**
     * Release current Dialtone player
     */
    public void release() {
        // After release, pending tone threads and tasks find toneGenerator null and do nothing. A
        // later initialize creates new ones.
        synchronized(lock) {
            if(toneGenerator != null) {
                toneGenerator.stopTone();
                toneGenerator.release();
                toneGenerator = null;
            }
            if(timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }

    /**
     * Play the specified Dialtone depending on the ringer mode:
     *
     * 1. Silent mode; -Do nothing.
     * 2. Vibrate mode; Vibrate if vibration is enabled.
     * 3. Normal mode; Vibrate if enabled and play the tone if tones are enabled.
     */
    public void playDialTone(int toneType) {
        // Requires initialize first, since ringerMode and vibrator are set there.
        switch(ringerMode) {
            case AudioManager.RINGER_MODE_SILENT: {
                Log.d(TAG,"RINGER_MODE_SILENT");
                break;
            }

            case AudioManager.RINGER_MODE_VIBRATE:
                if(vibrateEnabled) {
                    vibrator.vibrate(50);
                }
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                if(vibrateEnabled) {
                    vibrator.vibrate(50);
                }
                if(toneEnabled) {
                    // Each tone runs on a new thread, so the caller never waits on the lock.
                    new PlayToneThread(this, toneType).start();
                }
                break;
            default:
                break;
        }
    }
}
