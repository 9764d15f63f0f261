/*
 * Main-thread task posted when the user's own member record shows status 1 with error code 0 or 4.
 * It clears isBackFromConf, resets the activity's conference state and cancels notification 21467.
 * It then hangs up the activity's conference call through phoneManager.
 */
package com.renlelia.qixin.ui.fragment;

import android.os.RemoteException;

import com.renlelia.qixin.service.ConferenceManager;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.utils.NotificationHelper;

class PhoneConfHangupOnStatusTask implements Runnable {
    final PhoneConferenceListener listener;
    PhoneConfHangupOnStatusTask(PhoneConferenceListener listener) {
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
