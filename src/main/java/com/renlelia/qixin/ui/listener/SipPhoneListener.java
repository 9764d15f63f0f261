/*
 * Empty Binder stub for SIP phone events. It covers registration state, incoming and outgoing
 * calls, ringing, rejection, termination, timeout, connection with a duration, call end, failures,
 * file playback and call finish. Every event except registration state and call finish names its
 * call by an int callId. Subclasses such as SipPhoneEventHandler override only the events they
 * react to.
 */
package com.renlelia.qixin.ui.listener;

import com.renlelia.qixin.service.aidl.ISipPhoneListener;

public class SipPhoneListener extends ISipPhoneListener.Stub {

    @Override
    public void onRegStateChanged(int state) {
    }

    @Override
    public void onIncomingCall(int callId) {
    }

    @Override
    public void onCallOut(int callId) {
    }

    @Override
    public void onCalleeRinging(int callId) {
    }

    @Override
    public void onCalleeRejected(int callId) {
    }

    /**
     * role is the call role as a plain int; subclasses compare it with PJSIP_ROLE ordinals.
     */
    @Override
    public void onCallerRequestTerminated(int callId, int role) {
    }

    @Override
    public void onCallerRequestTimeout(int callId) {
    }

    @Override
    public void onCalleeTemporarilyUnavailable(int callId) {
    }

    @Override
    public void onCallConnected(int callId, long callDuration) {
    }

    @Override
    public void onCallEnd(int callId) {
    }

    @Override
    public void onCallDisconnElse(int callId) {
    }

    @Override
    public void onAnswerFail(int callId) {
    }

    @Override
    public void onHangupFail(int callId) {
    }

    @Override
    public void onPlayFileDone(int callId) {
    }

	@Override
	public void onCallFinish() {
	}

}
