/*
 * Background thread that asks the activity's conference manager for the available call minutes and
 * posts the returned CallTimeLimit to the activity's handler as a message with arg1 set to 1.
 */
package com.renlelia.qixin.ui;

import android.os.Message;
import android.os.RemoteException;

import com.renlelia.qixin.service.CallTimeLimit;

class AvailableMinuteThread extends Thread {
    final AvailableMinuteActivity activity;

    AvailableMinuteThread(AvailableMinuteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        CallTimeLimit callTimeLimit;
        try {
            callTimeLimit = activity.conferenceManager.checkAvailMinute();
            Message msg = activity.handler.obtainMessage();
            msg.arg1 = 1;
            msg.obj = callTimeLimit;
            activity.handler.sendMessage(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

}
