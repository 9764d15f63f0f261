/*
 * Tears down local conference state on the main thread once a conference ends. It clears
 * isBackFromConf and resets ConfControlFragment's mute, loudspeaker and start-time statics. It
 * then resets the activity's conference state and cancels notification 21467. Last, it hangs up
 * the activity's conference call through phoneManager.
 */
package com.renlelia.qixin.ui.fragment;

import android.os.RemoteException;

import com.renlelia.qixin.service.ConferenceManager;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.conference.ConfControlFragment;
import com.renlelia.qixin.utils.NotificationHelper;

class PhoneConferenceOverTask implements Runnable {
    final PhoneConferenceOverListener listener;
    PhoneConferenceOverTask(PhoneConferenceOverListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ConferenceManager.isBackFromConf = false;
        ConfControlFragment.isMuted = false;
        ConfControlFragment.isLoudspeaker = false;
        ConfControlFragment.confStartTime = 0;
        ((MainActivity) listener.fragment.getActivity()).resetConfState();

        NotificationHelper.cancelNotificationById(21467, listener.fragment.getActivity());

        // A RemoteException from hangupCall is only printed; every reset above has already
        // happened.
        try {
            listener.fragment.phoneManager.hangupCall(((MainActivity) listener.fragment.getActivity()).getConfCid());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
