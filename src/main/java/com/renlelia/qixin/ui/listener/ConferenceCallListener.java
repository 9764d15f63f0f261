/*
 * No-op stub for conference call events, an incoming conference call and a rejection; subclasses
 * supply the behavior.
 */
package com.renlelia.qixin.ui.listener;

import com.renlelia.qixin.service.aidl.IConferenceCallListener;

public class ConferenceCallListener extends IConferenceCallListener.Stub {

    @Override
    public void onConferenceCall(int callId, int phoneNumber) {
    }

    @Override
    public void onConferenceReject() {
    }
}
