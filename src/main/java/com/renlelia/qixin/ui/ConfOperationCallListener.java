/*
 * Forwards conference-call events to ConfOperationActivity's handler. An incoming conference call
 * stores its call id in activity.cid and sends 301, and a rejection sends 305.
 */
package com.renlelia.qixin.ui;

import android.os.Message;
import android.util.Log;

import com.renlelia.qixin.ui.listener.ConferenceCallListener;

class ConfOperationCallListener extends ConferenceCallListener {
	
	final ConfOperationActivity activity ; 
	
	ConfOperationCallListener( ConfOperationActivity activity ){
		this.activity = activity ; 
	}
	
	@Override
	public void onConferenceCall(int cid, int receiveid) {
		Log.d(ConfOperationActivity.TAG, "onConferenceCall cid "+cid);
		// cid is written before the message is sent, so the 301 handling can read it.
		activity.cid = cid;
		Message msg = activity.handler.obtainMessage();
		msg.what = 301;
		activity.handler.sendMessage(msg);
	}
			
	@Override
	public void onConferenceReject() {
		Log.d(ConfOperationActivity.TAG, "onConferenceReject");
		Message msg = activity.handler.obtainMessage();
		msg.what = 305;
		activity.handler.sendMessage(msg);
	}
}
