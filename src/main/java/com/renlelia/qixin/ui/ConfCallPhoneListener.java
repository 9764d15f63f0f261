/*
 * Turns SIP call events for ConfCallActivity into messages on its helper handler. A caller
 * termination sends 3, a timeout 5, a callee rejection 2, another disconnection 4, and a failed
 * answer 1. A call end is only logged, and a failed hangup closes the activity at once with a fade
 * transition.
 */
package com.renlelia.qixin.ui;

import android.os.Message;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.listener.SipPhoneListener;
import com.renlelia.xyjt.R;

class ConfCallPhoneListener extends SipPhoneListener {

	final ConfCallActivity activity ;
	
	ConfCallPhoneListener(ConfCallActivity activity){
		this.activity = activity ;
	}
	
	@Override()
    public void onCallerRequestTerminated(int cid, int receiveid) {
		JeLog.d(activity.TAG, "onCallerRequestTerminated callId:" +cid);
		Message msg = activity.helper.obtainMessage();
		msg.what = 3;
		activity.helper.sendMessage(msg);
	}
	@Override
	public void onCallerRequestTimeout(int cid)  {
		JeLog.d(activity.TAG, "onCallerRequestTimeout");
		Message msg = activity.helper.obtainMessage();
		msg.what = 5;
		activity.helper.sendMessage(msg);
	}
	@Override
	public void onCalleeRejected(int cid)  {
		JeLog.d(activity.TAG, "onCalleeRejected callId:" +cid);
		Message msg = activity.helper.obtainMessage();
		msg.what = 2;
		activity.helper.sendMessage(msg);
	}
	@Override
	public void onCallEnd(int cid) {
		JeLog.d(activity.TAG, "onCallEnd");
	}
	@Override
	public void onCallDisconnElse(int cid)  {
		JeLog.d(activity.TAG, "onCallDisconnElse");
		Message msg = activity.helper.obtainMessage();
		msg.what = 4;
		activity.helper.sendMessage(msg);
	}
	
	@Override
	public void onAnswerFail(int callId) {
		JeLog.d(activity.TAG, "onAnswerFail");
		Message msg = activity.helper.obtainMessage();
		msg.what = 1;
		activity.helper.sendMessage(msg);
	}
	
	@Override
	public void onHangupFail(int callId) {
		JeLog.d(activity.TAG, "onHangupFail");
		activity.finish();
        // overridePendingTransition must follow finish for the fade animation to apply to this
        // close.
        activity.overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
	}

}
