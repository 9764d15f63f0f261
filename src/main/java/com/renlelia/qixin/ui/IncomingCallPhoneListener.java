/*
 * Forwards SIP failure and termination events for the incoming-call screen as numbered messages to
 * activity.handler, logging each. Unlike the in-call listener, most callbacks leave callId
 * unchanged; only the timeout stores it. Rejection and hangup failure both post what 2, so the
 * handler can't tell them apart.
 */
package com.renlelia.qixin.ui;

import android.os.Message;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.listener.SipPhoneListener;

class IncomingCallPhoneListener extends SipPhoneListener {
    final IncomingCallActivity activity;

    IncomingCallPhoneListener(IncomingCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallerRequestTerminated(int callId, int errcode) {
        // The call id is only logged here, not stored.
        JeLog.d(activity.tag, "onCallerRequestTerminated callId:" + callId);
        Message requestTerminateedMsg = activity.handler.obtainMessage();
        requestTerminateedMsg.what = 3;
        activity.handler.sendMessage(requestTerminateedMsg);
    }

    @Override
    public void onCalleeRejected(int callId) {
        JeLog.d(activity.tag, "onCalleeRejected callId:" + callId);
        Message rejectMsg = activity.handler.obtainMessage();
        // Same code as onHangupFail below, so both reach the same handler branch.
        rejectMsg.what = 2;
        activity.handler.sendMessage(rejectMsg);
    }

    @Override
    public void onCallDisconnElse(int callId) {
        JeLog.d(activity.tag, "onCallDisconnElse");
        Message disconnElseMsg = activity.handler.obtainMessage();
        disconnElseMsg.what = 4;
        activity.handler.sendMessage(disconnElseMsg);
    }

    @Override
    public void onAnswerFail(int callId) {
        JeLog.d(activity.tag, "onAnswerFail");
        Message answerFailedMsg = activity.handler.obtainMessage();
        // Answer failure posts what 1, whereas the in-call listener only logs it.
        answerFailedMsg.what = 1;
        activity.handler.sendMessage(answerFailedMsg);
    }

    @Override
    public void onHangupFail(int callId) {
        JeLog.d(activity.tag, "onHangupFail callId:" + callId);
        Message hangupFailedMsg = activity.handler.obtainMessage();
        hangupFailedMsg.what = 2;
        activity.handler.sendMessage(hangupFailedMsg);
    }

    @Override
    public void onCallerRequestTimeout(int cid) {
        // The only callback in this listener that records the call id before posting.
        activity.callId = cid;

        JeLog.d(activity.tag, "onCallerRequestTimeout mCid:" + activity.callId);
        Message timeOutMsg = activity.handler.obtainMessage();
        timeOutMsg.what = 5;

        activity.handler.sendMessage(timeOutMsg);
    }
}
