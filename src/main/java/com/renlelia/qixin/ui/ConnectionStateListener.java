/*
 * Forwards connection events to the conference activity's handler. A normal close and a close on
 * error both post message 206. A successful reconnect posts message 202, but only while the
 * activity is in a conference with a non-empty serial.
 */
package com.renlelia.qixin.ui;

import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.renlelia.qixin.ui.listener.ConnectionListener;

class ConnectionStateListener extends ConnectionListener {
    final ConfOperationActivity activity;

    ConnectionStateListener(ConfOperationActivity activity) {
        super();
        this.activity = activity;
    }

    public void connectionClosed() {
        Message message = activity.handler.obtainMessage();
        message.what = 206;
        activity.handler.sendMessage(message);
    }

    public void connectionClosedOnError(int i) {
        Message message = activity.handler.obtainMessage();
        message.what = 206;
        activity.handler.sendMessage(message);
    }

    public void reconnectionSuccessful() throws RemoteException {
        if (activity.isInConference && !TextUtils.isEmpty(activity.conferenceManager.getConfSN())) {
            Message message = activity.handler.obtainMessage();
            message.what = 202;
            activity.handler.sendMessage(message);
        }
    }
}
