package com.renlelia.qixin.service;

import org.jivesoftware.smack.ConnectionListener;

/**
 * Only reconnection is acted on. It wakes the send loop so queued messages are resent without
 * waiting out the 5-second timeout.
 */
class ConnectionListenerAdapter implements ConnectionListener{

	final ChatManagerAdapter adapter;
	
	public ConnectionListenerAdapter(ChatManagerAdapter in) {
		adapter = in;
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
		JeLog.d(ChatManagerAdapter.TAG, "reconnection Successful1, need to resend message");
		// notifyAll requires holding the monitor of mChatMap.
		synchronized(adapter.mChatMap) {
			JeLog.d(ChatManagerAdapter.TAG, "reconnection Successful2, need to resend message");
			adapter.mChatMap.notifyAll();
		}
	}
}
