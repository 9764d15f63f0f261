/*
 * Holds or ends the current SIP call when audio focus is lost, and restores audio settings when
 * focus comes back. On a transient or permanent loss, it saves the audio mode and speaker state.
 * If the call held focus, a confirmed call is scheduled to be held one second later through
 * HoldCallTask, with manager.mHoldState set to 1. An unconfirmed call is rejected in the server
 * role or hung up in the client role. On gain, the saved mode and speaker state are restored, and
 * a confirmed call either has its pending hold cancelled or is unheld. Other focus changes are
 * ignored.
 */
package com.renlelia.qixin.service;

import android.media.AudioManager;

import com.renlelia.qixin.pjsip.PJSIP_INV_STATE;
import com.renlelia.qixin.pjsip.PJSIP_ROLE;

import java.util.Timer;
import java.util.TimerTask;

class AudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
    AudioFocusChangeListener(final SipPhoneManager manager) {
        this.manager = manager;
        // The saved values start as speaker off and mode 0, and only a loss overwrites them. A
        // gain while focus is already held returns before reading them.
        this.mSavedSpeakerMode = false;
        this.mSavedAudioMode = 0;
    }

    final SipPhoneManager manager;
    boolean mSavedSpeakerMode;
    int mSavedAudioMode;

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            JeLog.d(SipPhoneManager.TAG, "AudioManager.AUDIOFOCUS_LOSS ");
            // Mode and speaker state are captured on every loss, even when the call does not hold
            // focus, so a later gain restores the state from the most recent loss.
            mSavedAudioMode = manager.mAudioManager.getMode();
            mSavedSpeakerMode = manager.mAudioManager.isSpeakerphoneOn();

            if (manager.mHasAudioFocus) { //if the current call has focus (holds audio), process the event
                manager.mHasAudioFocus = false; //indicate focus is no longer with the current call
                if (manager.mCurrentCall != null) { //if current call exist
                    if (manager.mNativeSipPhone.getCallState(manager.mCurrentCall.getCid()) == PJSIP_INV_STATE.PJSIP_INV_STATE_CONFIRMED
                            .ordinal()) { //if the callState is confirmed

                        // Timeline: a loss at 0 s sets the state to 1. If focus returns at 0.5 s,
                        // the gain branch resets it to 0, and when HoldCallTask runs at 1 s it
                        // sees 0 and skips the hold. Without a gain, HoldCallTask holds the call
                        // and sets the state to 2.
                        manager.mHoldState = 1; //waiting to hold call
                        final Timer holdTimer = new Timer();
                        final HoldCallTask holdTask = new HoldCallTask(this);
                        // Each loss gets its own Timer. Cancelling it in finally after the single
                        // run ends that Timer's thread, so mHoldState is read and written from
                        // that thread as well as from the caller's.
                        holdTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    holdTask.run();
                                } finally {
                                    holdTimer.cancel();
                                }
                            }
                        }, 1000); //hold the call after 1 second
                    } else if (manager.mNativeSipPhone.getCallRole(manager.mCurrentCall.getCid()) == PJSIP_ROLE.PJSIP_ROLE_UAS
                            .ordinal()) {
                        // An unconfirmed call in the server role is rejected, and onHangupFail2 is
                        // then invoked for the same call id. An unconfirmed client-role call is
                        // hung up instead.
                        JeLog.d(SipPhoneManager.TAG, "rejectCall2");
                        manager.mNativeSipPhone.rejectCall2(
                                manager.mCurrentCall.getCid(), 1);
                        manager.mNativeSipPhone.onHangupFail2(manager.mCurrentCall
                                .getCid());
                    } else if (manager.mNativeSipPhone.getCallRole(manager.mCurrentCall.getCid()) == PJSIP_ROLE.PJSIP_ROLE_UAC
                            .ordinal()) {
                        JeLog.d(SipPhoneManager.TAG, "hangupCall2");
                        manager.mNativeSipPhone.hangupCall2(manager.mCurrentCall
                                .getCid());
                    }
                }

            }

        }
        else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {// 音频共享焦点获得
            JeLog.d(SipPhoneManager.TAG, "AudioManager.AUDIOFOCUS_GAIN ");
            // A repeated gain while focus is held changes nothing, so the saved mode is not
            // applied a second time.
            if (manager.mHasAudioFocus) {
                return;
            }
            manager.mHasAudioFocus = true;
            manager.mAudioManager.setMode(mSavedAudioMode);
            // The speakerphone is switched on only when it was on at the last loss.
            if (mSavedSpeakerMode || manager.mAudioManager.isBluetoothScoOn()) {
                if (mSavedSpeakerMode) {
                    manager.mAudioManager.setSpeakerphoneOn(true);
                }
            }

            if (manager.mCurrentCall != null && manager.mNativeSipPhone.getCallState(manager.mCurrentCall
                    .getCid()) == PJSIP_INV_STATE.PJSIP_INV_STATE_CONFIRMED
                    .ordinal()) {
                if (manager.mHoldState == 1) { //is waiting to hold, meaning it receive a audio loss 1 second ago, focus is not actually loss now, so do nothing
                    manager.mHoldState = 0;
                } else {
                    // Any state other than 1, including 2 after HoldCallTask held the call, leads
                    // to unholdCall2. mHoldState is left unchanged here, and the next loss sets it
                    // to 1 again.
                    JeLog.d(SipPhoneManager.TAG, "unholdCall");
                    manager.mNativeSipPhone.unholdCall2(manager.mCurrentCall
                            .getCid());
                }

            }
        }
    }

}
