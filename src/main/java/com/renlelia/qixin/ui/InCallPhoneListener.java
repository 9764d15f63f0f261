/*
 * Relays SIP call events to the in-call activity. Most callbacks store the event's call id in
 * activity.callId, copy it into callerInfo when that is set, log, and post a numbered message to
 * activity.handler so the screen reacts on the handler's thread. Connection instead records the
 * call-log id and calls setupCallEnvironment directly. The end, other-disconnect and
 * hangup-failure callbacks post without updating callId.
 */
package com.renlelia.qixin.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Message;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.listener.SipPhoneListener;

class InCallPhoneListener extends SipPhoneListener {
    final InCallActivity activity;

    InCallPhoneListener(InCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIncomingCall(int cid) {
        // An incoming call only records and logs the id; callerInfo and the handler are not
        // touched.
        activity.callId = cid;
        JeLog.d(activity.logTag, "onIncomingCall, mCid: " + activity.callId);
    }

    @Override
    public void onCallOut(int cid) {
        activity.callId = cid;
        JeLog.d(activity.logTag, "onCallOut, mCid: " + activity.callId);
        // callerInfo may not be loaded yet, so it is updated only when present.
        if (activity.callerInfo != null) {
            activity.callerInfo.setCid(activity.callId);
        }

        // A call out posts what 0; the other callbacks post 1, 3, 4, 5, 6, 7, 9 and 10, and the
        // handler's own code decides what each does.
        Message callOutMsg = activity.handler.obtainMessage();
        callOutMsg.what = 0;
        activity.handler.sendMessage(callOutMsg);

    }

    @Override
    public void onCalleeRinging(int cid) {
        activity.callId = cid;
        if (activity.callerInfo != null) {
            activity.callerInfo.setCid(activity.callId);
        }

        JeLog.d(activity.logTag, "onCalleeRinging mCid:" + activity.callId);
        Message callRingMsg = activity.handler.obtainMessage();
        callRingMsg.what = 1;
        activity.handler.sendMessage(callRingMsg);

    }

    @Override
    public void onCallerRequestTerminated(int cid, int errorCode) {
        activity.callId = cid;
        if (activity.callerInfo != null) {
            activity.callerInfo.setCid(activity.callId);
        }

        JeLog.d(activity.logTag, "onCallerRequestTerminated mCid:" + activity.callId);
        Message requestTerminateedMsg = activity.handler.obtainMessage();
        requestTerminateedMsg.what = 3;
        activity.handler.sendMessage(requestTerminateedMsg);

    }

    @Override
    public void onCallerRequestTimeout(int cid) {
        activity.callId = cid;
        if (activity.callerInfo != null) {
            activity.callerInfo.setCid(activity.callId);
        }

        JeLog.d(activity.logTag, "onCallerRequestTimeout mCid:" + activity.callId);
        Message timeOutMsg = activity.handler.obtainMessage();
        timeOutMsg.what = 4;

        activity.handler.sendMessage(timeOutMsg);

    }

    @Override
    public void onCalleeTemporarilyUnavailable(int cid) {
        activity.callId = cid;
        if (activity.callerInfo != null) {
            activity.callerInfo.setCid(activity.callId);
        }

        JeLog.d(activity.logTag, "onCalleeTemporarilyUnavailable mCid:" + activity.callId);
        Message callTemporarilyUnavailableMsg = activity.handler.obtainMessage();
        callTemporarilyUnavailableMsg.what = 5;

        activity.handler.sendMessage(callTemporarilyUnavailableMsg);

    }

    @Override
    public void onCalleeRejected(int cid) {
        activity.callId = cid;
        if (activity.callerInfo != null) {
            activity.callerInfo.setCid(activity.callId);
        }

        JeLog.d(activity.logTag, "onCalleeRejected mCid:" + activity.callId);
        Message rejectedMsg = activity.handler.obtainMessage();
        rejectedMsg.what = 6;

        activity.handler.sendMessage(rejectedMsg);

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onCallConnected(int cid, long callLogId) {
        activity.callId = cid;
        // The numeric call-log id is kept as a string, so 42 becomes "42".
        activity.callLogId = String.valueOf(callLogId);
        if (activity.callerInfo != null) {
            activity.callerInfo.setCid(activity.callId);
        }

        JeLog.d(activity.logTag, "onCallConnected mCid:" + activity.callId + " mCallLogId:" + activity.callLogId);

        // Called directly here instead of through a handler message like the other events.
        activity.setupCallEnvironment(activity.callId);
    }

    @Override
    public void onCallEnd(int cid) {
        // Unlike most events, callId is left unchanged and the cid argument is ignored.
        JeLog.d(activity.logTag, "onCallEnd");
        Message callEndMsg = activity.handler.obtainMessage();
        callEndMsg.what = 7;
        activity.handler.sendMessage(callEndMsg);

    }

    @Override
    public void onCallDisconnElse(int cid) {

        JeLog.d(activity.logTag, "onCallDisconnElse");
        Message disconnElseMsg = activity.handler.obtainMessage();
        disconnElseMsg.what = 9;
        activity.handler.sendMessage(disconnElseMsg);

    }

    @Override
    public void onAnswerFail(int cid) {
        // An answer failure is only logged; no message is posted.
        JeLog.d(activity.logTag, "onAnswerFail");

    }

    @Override
    public void onHangupFail(int cid) {
        JeLog.d(activity.logTag, "onHangupFail");
        // Vibrates only when activity.hangingUp is false, then posts what 10 in either case.
        if (!activity.hangingUp) {
            activity.vibrateOnce();
        }
        Message hangupFailedMsg = activity.handler.obtainMessage();
        hangupFailedMsg.what = 10;
        activity.handler.sendMessage(hangupFailedMsg);

    }
}
