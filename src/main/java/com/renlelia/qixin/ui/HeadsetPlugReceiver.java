package com.renlelia.qixin.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.conference.ConfControlFragment;

/**
 * Wired headset plug/unplug on the conference screen. Plugging in routes the sound to the headset
 * (speakerphone off); unplugging restores the loudspeaker state chosen in the control view.
 */
class HeadsetPlugReceiver extends BroadcastReceiver {

    final ConfOperationActivity activity;

    HeadsetPlugReceiver(ConfOperationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            return;
        }
        // The sticky broadcast delivered on registration only reports the current state.
        if (isInitialStickyBroadcast()) {
            return;
        }
        AudioManager audioManager = activity.getAudioManager();
        int state = intent.getIntExtra("state", -1);
        JeLog.d(ConfOperationActivity.TAG, "headset plug state " + state);
        if (state == 1) {
            activity.speakerphoneOn = false;
        } else if (state == 0) {
            activity.speakerphoneOn = ConfControlFragment.isLoudspeaker;
        } else {
            return;
        }
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(activity.speakerphoneOn);
        }
    }
}
