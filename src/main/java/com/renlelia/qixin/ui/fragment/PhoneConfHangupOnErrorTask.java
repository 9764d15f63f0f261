/*
 * Main-thread task posted when the user's own member record reports error code 1. It clears
 * ConferenceManager.isBackFromConf, resets the activity's conference state and cancels
 * notification 21467. Only then does it hang up the activity's conference call through
 * phoneManager, so those resets happen even if the hangup fails.
 */
package com.renlelia.qixin.ui.fragment;

import android.os.RemoteException;

import com.renlelia.qixin.service.ConferenceManager;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.utils.NotificationHelper;

class PhoneConfHangupOnErrorTask implements Runnable {
    final PhoneConferenceListener listener;
    PhoneConfHangupOnErrorTask(PhoneConferenceListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ConferenceManager.isBackFromConf = false;
        ((MainActivity) listener.fragment.getActivity()).resetConfState();
        NotificationHelper.cancelNotificationById(21467, listener.fragment.getActivity());

        try {
            listener.fragment.phoneManager.hangupCall(((MainActivity) listener.fragment.getActivity()).getConfCid());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
