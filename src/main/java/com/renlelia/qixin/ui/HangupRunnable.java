/*
 * When run, hangs up the activity's SIP call identified by cid. ConfEventListener posts it to the
 * main looper, and a RemoteException is printed, not rethrown.
 */
package com.renlelia.qixin.ui;

import android.os.RemoteException;

class HangupRunnable implements Runnable {
    final ConfEventListener listener;

    HangupRunnable(ConfEventListener conflisteneventlistener) {
        listener = conflisteneventlistener;
    }

    public void run() {
        try {
            listener.activity.sipPhoneManager.hangupCall(listener.activity.cid);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
