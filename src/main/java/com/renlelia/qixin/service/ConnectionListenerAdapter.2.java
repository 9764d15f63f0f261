package com.renlelia.qixin.service;

import android.os.RemoteException;

import com.renlelia.qixin.CoreService;
import com.renlelia.qixin.ui.task.ChangeStatusTask;
import com.renlelia.qixin.ui.task.DownloadTokenTask;
import com.renlelia.qixin.ui.task.TopContactTask;

import java.util.concurrent.Executors;

import org.jivesoftware.smack.ConnectionListener;

/**
 * Only a successful reconnection triggers work; the other connection events are ignored.
 */
class ConnectionListenerAdapter implements ConnectionListener {

    final SipPhoneManager manager;

    public ConnectionListenerAdapter(final SipPhoneManager manager) {
        this.manager = manager;
    }

    @Override
    public void connectionClosed() {

    }

    @Override
    public void connectionClosedOnError(Exception e) {

    }

    @Override
    public void reconnectingIn(int i, int i1) {

    }

    @Override
    public void reconnectionFailed(Exception e) {

    }

    @Override
    public void reconnectionSuccessful() {
        JeLog.d(SipPhoneManager.TAG, "XMPP reconnectionSuccessful");
        // A RemoteException from message-state handling is only printed, so the status, token and
        // top-contact tasks still start.
        try {
            ((CoreService) manager.mService).mRichMessageManager.handleMessageState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The cast requires manager.mService to be a CoreService, or a ClassCastException is
        // thrown.
        new ChangeStatusTask(((CoreService) manager.mService).mUserManager)
                .execute(null, null, null);
        // Each of these two tasks gets its own cached thread pool, so neither waits on AsyncTask's
        // default serial executor.
        new DownloadTokenTask((CoreService) manager.mService, manager.mService).executeOnExecutor(Executors
                .newCachedThreadPool());
        new TopContactTask(((CoreService) manager.mService).mTopContactManager).executeOnExecutor(Executors
                .newCachedThreadPool());
    }
}
