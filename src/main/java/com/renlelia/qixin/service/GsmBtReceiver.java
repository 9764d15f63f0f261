/*
 * Tracks cellular call state and Bluetooth headset and SCO audio state for the SIP phone manager.
 * Phone-state broadcasts set manager.mIsGSMCall. Headset connection and SCO broadcasts maintain
 * manager.mBtHeadSetConnected. While a SIP call exists and holds audio focus, it also adjusts
 * routing: it starts SCO when a headset connects, and re-enables the speaker when the headset
 * drops and speaker mode is set. When SCO drops unexpectedly during active audio, it tries to
 * restart SCO. The manager's mCurrentCall, mHasAudioFocus and mSpeakerMode flags steer these
 * decisions.
 */
package com.renlelia.qixin.service;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import org.webrtc.voiceengine.WebRtcAudioManager;

class GsmBtReceiver extends BroadcastReceiver {
    GsmBtReceiver(final SipPhoneManager manager) {
        this.manager = manager;
    }

    final SipPhoneManager manager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The three action checks are separate ifs. An intent carries a single action, so at most
        // one block runs per broadcast.
        if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
//                对电话状态进行判断

            String phone_state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

            // OFFHOOK and RINGING both mark a cellular call as active, and only IDLE clears the
            // flag. Any other state value leaves it as it was.
            if (phone_state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {

                JeLog.d(SipPhoneManager.TAG, "GSM phone state : idle.");

                manager.mIsGSMCall = false;

            } else if (phone_state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

                JeLog.d(SipPhoneManager.TAG, "GSM phone state : offhook");

                manager.mIsGSMCall = true;

            } else if (phone_state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

                String incomingNum = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

                JeLog.d(SipPhoneManager.TAG, "GSM phone state : ringing. incomingNum:" + incomingNum);

                manager.mIsGSMCall = true;
            }
        }//end of TelephonyManager.ACTION_PHONE_STATE_CHANGED

        if (intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
            AudioManager audioManager = manager.mAudioManager;
            audioManager.getMode();

            // A missing state extra defaults to CONNECTING, which, like DISCONNECTING and
            // DISCONNECTED, marks the headset as not connected.
            int bluetoothHeadsetState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,
                    BluetoothProfile.STATE_CONNECTING);

            if (bluetoothHeadsetState == BluetoothProfile.STATE_CONNECTED) {
                JeLog.d(SipPhoneManager.TAG, "bluetoothHeadsetState STATE_CONNECTED");

                manager.mBtHeadSetConnected = true;
            }

            if (bluetoothHeadsetState == BluetoothProfile.STATE_DISCONNECTED) {
                JeLog.d(SipPhoneManager.TAG, "bluetoothHeadsetState STATE_DISCONNECTED");

                manager.mBtHeadSetConnected = false;
            }
            if (bluetoothHeadsetState == BluetoothProfile.STATE_CONNECTING) {
                JeLog.d(SipPhoneManager.TAG, "bluetoothHeadsetState STATE_CONNECTING");

                manager.mBtHeadSetConnected = false;
            }
            if (bluetoothHeadsetState == BluetoothProfile.STATE_DISCONNECTING) {
                JeLog.d(SipPhoneManager.TAG, "bluetoothHeadsetState STATE_DISCONNECTING");

                manager.mBtHeadSetConnected = false;
            }

            // Audio routing changes only while a SIP call exists and holds audio focus. Otherwise
            // only the flag above is updated.
            if (manager.mCurrentCall != null) {
                if (manager.mHasAudioFocus) {
                    if (bluetoothHeadsetState == BluetoothProfile.STATE_CONNECTED) {
                        JeLog.d(SipPhoneManager.TAG, "audio startBluetoothSco()");
                        // Exceptions from startBluetoothSco are caught and logged, so a failure to
                        // open the SCO link cannot escape onReceive.
                        try {
                            audioManager.startBluetoothSco();
                        } catch (Exception e) {
                            JeLog.d(SipPhoneManager.TAG, "startBluetoothSco exception");
                        }
                    }

                    if (bluetoothHeadsetState == BluetoothProfile.STATE_DISCONNECTED) {
                        // When the headset drops during a focused call and speaker mode is set,
                        // speaker output is switched back on.
                        if (manager.mSpeakerMode) {
                            JeLog.d(SipPhoneManager.TAG, "audio, BT disconnected,need set Speaker ON now");
                            audioManager.setSpeakerphoneOn(true);
                        }
                    }
                }
            }
        }

        if (intent.getAction().equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
            // A missing SCO extra defaults to CONNECTING, which only logs.
            int bluetoothScoState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE,
                    AudioManager.SCO_AUDIO_STATE_CONNECTING);

            if (bluetoothScoState == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                JeLog.d(SipPhoneManager.TAG, "bluetooth AudioManager.SCO_AUDIO_STATE_CONNECTED");
                // SCO connecting also marks the headset as connected. The SCO disconnect branch
                // below never clears this flag; only headset connection events do.
                manager.mBtHeadSetConnected = true;
            } else if (bluetoothScoState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                JeLog.d(SipPhoneManager.TAG, "bluetooth AudioManager.SCO_AUDIO_STATE_DISCONNECTED");

                // Speaker mode takes priority: when it is on, the speaker is re-enabled and no SCO
                // restart is attempted, even during a call.
                if (manager.mSpeakerMode) {
                    JeLog.d(SipPhoneManager.TAG, "audio, BT sco disconnected, need set Speaker ON now");
                    manager.mAudioManager.setSpeakerphoneOn(true);
                } else if (manager.mCurrentCall != null) {
                    if (manager.mHasAudioFocus) {
                        if (manager.mBtHeadSetConnected) {
                            // A restart needs all of these: a current call, audio focus, the
                            // headset still flagged connected, a previous SCO state extra equal to
                            // 1 (a missing extra defaults to CONNECTING), and WebRTC reporting
                            // active audio.
                            int previousBluetoothHeadsetState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE,
                                    AudioManager.SCO_AUDIO_STATE_CONNECTING);
                            if (previousBluetoothHeadsetState == 1) {
                                // restart sco only while audio is still playing
                                if (WebRtcAudioManager.isAudioActive()) {
                                    JeLog.d(SipPhoneManager.TAG, "bluetooth headset previous state is connected,error? re-start here");
                                    try {
                                        manager.mAudioManager.startBluetoothSco();
                                    } catch (Exception e) {
                                        JeLog.d(SipPhoneManager.TAG, "startBluetoothSco exception");
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (bluetoothScoState == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
                JeLog.d(SipPhoneManager.TAG, "bluetooth AudioManager.SCO_AUDIO_STATE_CONNECTING");
            } else if (bluetoothScoState == AudioManager.SCO_AUDIO_STATE_ERROR) {
                JeLog.d(SipPhoneManager.TAG, "bluetooth AudioManager.SCO_AUDIO_STATE_ERROR");
            }
        }
    }

}
