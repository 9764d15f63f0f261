package com.renlelia.qixin.service;

import android.os.RemoteException;

import com.renlelia.qixin.CoreService;
import com.renlelia.qixin.ui.task.ChangeStatusTask;
import com.renlelia.qixin.ui.task.DownloadTokenTask;
import com.renlelia.qixin.ui.task.LoadTopContactsTask;

import java.util.concurrent.Executors;

import org.jivesoftware.smack.ConnectionListener;

/**
 * Only reconnection is acted on; the other connection events are ignored. Built for one owner,
 * either a ChatManagerAdapter or a SipPhoneManager (the other field stays null), and the work
 * done on reconnection is that owner's.
 */
class ConnectionListenerAdapter implements ConnectionListener{

	final ChatManagerAdapter adapter;

	final SipPhoneManager manager;
	
	/**
	 * Reconnection wakes the send loop so queued messages are resent without waiting out the
	 * 5-second timeout.
	 */
	public ConnectionListenerAdapter(ChatManagerAdapter in) {
		adapter = in;
		manager = null;
	}

	/**
	 * Reconnection resends message states and restarts the status, token and top-contact tasks.
	 */
	public ConnectionListenerAdapter(final SipPhoneManager manager) {
		this.adapter = null;
		this.manager = manager;
	}
	
	@Override
	public void connectionClosed() {

	}

	@Override
	public void connectionClosedOnError(Exception e) {

	}

	@Override
	public void reconnectingIn(int seconds, int attempts) {

	}

	@Override
	public void reconnectionFailed(Exception e) {

	}

	@Override
	public void reconnectionSuccessful() {
		if (adapter != null) {
			JeLog.d(ChatManagerAdapter.TAG, "reconnection Successful1, need to resend message");
			// notifyAll requires holding the monitor of mChatMap.
			synchronized(adapter.mChatMap) {
				JeLog.d(ChatManagerAdapter.TAG, "reconnection Successful2, need to resend message");
				adapter.mChatMap.notifyAll();
			}
		}
		if (manager != null) {
			reconnectSipPhoneManager();
		}
	}

    private void reconnectSipPhoneManager() {
        JeLog.d(SipPhoneManager.TAG, "XMPP reconnectionSuccessful");
        // A RemoteException from message-state handling is only printed, so the status, token and
        // top-contact tasks still start.
        try {
            ((CoreService) manager.mService).richMessageManager.handleMessageState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The cast requires manager.mService to be a CoreService, or a ClassCastException is
        // thrown.
        new ChangeStatusTask(((CoreService) manager.mService).userManager)
                .execute(null, null, null);
        // Each of these two tasks gets its own cached thread pool, so neither waits on AsyncTask's
        // default serial executor.
        new DownloadTokenTask((CoreService) manager.mService, manager.mService).executeOnExecutor(Executors
                .newCachedThreadPool());
        new LoadTopContactsTask(((CoreService) manager.mService).topContactManager).executeOnExecutor(Executors
                .newCachedThreadPool());
    }
}
