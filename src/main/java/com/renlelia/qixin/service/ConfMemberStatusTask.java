/*
 * Delivers one conference member status event to each registered conference listener.
 * ConferenceManager posts this task on its Handler, so the callbacks run on that Handler's Looper
 * thread. Each listener call is wrapped on its own, so one failing listener does not stop the
 * rest.
 */
package com.renlelia.qixin.service;

import android.os.RemoteException;

import com.renlelia.qixin.protocol.ConfMemberStateEvent;

class ConfMemberStatusTask implements Runnable {
    final ConferenceManager conferenceManager;
    final ConfMemberStateEvent ctiEvent;

    ConfMemberStatusTask(ConferenceManager conferenceManager, ConfMemberStateEvent ctiEvent) {
        this.conferenceManager = conferenceManager;
        this.ctiEvent = ctiEvent;
    }


    @Override
    public void run() {
        int broadcastCount;
        try {
            broadcastCount = conferenceManager.mConferenceListener.beginBroadcast();
            for (int i = 0; i < broadcastCount; i++) {
                try {
                    conferenceManager.mConferenceListener.getBroadcastItem(i).onConfMemberStatusNty(ctiEvent.getMemberInfo(), ctiEvent.getConferenceId(), ctiEvent.getSerialNumber(),
                            ctiEvent.getOnlineCount());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // This runs in finally so that every beginBroadcast is matched; without it the
                // next beginBroadcast on this list would throw.
                conferenceManager.mConferenceListener.finishBroadcast();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }
}
