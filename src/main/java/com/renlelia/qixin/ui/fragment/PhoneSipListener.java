/*
 * When a terminated-call-request callback reports the UAS role, compared by the PJSIP_ROLE
 * ordinal, sends a message with what code 102 to PhoneFragment's uiHandler; callbacks with any
 * other role are ignored.
 */
package com.renlelia.qixin.ui.fragment;

import android.os.Message;

import com.renlelia.qixin.pjsip.PJSIP_ROLE;
import com.renlelia.qixin.ui.listener.SipPhoneListener;

class PhoneSipListener extends SipPhoneListener {
    final PhoneFragment fragment;
    PhoneSipListener(PhoneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCallerRequestTerminated(int callId, int role) {
        if (role == PJSIP_ROLE.PJSIP_ROLE_UAS.ordinal()) {
            Message msg = fragment.uiHandler.obtainMessage();
            msg.what = 102;
            fragment.uiHandler.sendMessage(msg);
        }
    }
}
