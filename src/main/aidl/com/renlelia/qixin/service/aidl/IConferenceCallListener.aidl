package com.renlelia.qixin.service.aidl;

/**
 * Told when the phone side of a conference calls in or is rejected.
 */
interface IConferenceCallListener {
    void onConferenceCall(int callId, int phoneNumber);
    void onConferenceReject();
}
