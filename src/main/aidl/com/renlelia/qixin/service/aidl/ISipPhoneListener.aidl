package com.renlelia.qixin.service.aidl;

/**
 * Told about the softphone's registration and calls.
 */
interface ISipPhoneListener {
    void onRegStateChanged(int state);
    void onIncomingCall(int callId);
    void onCallOut(int callId);
    void onCalleeRinging(int callId);
    void onCalleeRejected(int callId);
    void onCallerRequestTerminated(int callId, int obj);
    void onCallerRequestTimeout(int callId);
    void onCalleeTemporarilyUnavailable(int callId);
    void onCallConnected(int callId, long callDuration);
    void onCallEnd(int callId);
    void onCallDisconnElse(int callId);
    void onAnswerFail(int callId);
    void onHangupFail(int callId);
    void onPlayFileDone(int callId);
    void onCallFinish();
}
