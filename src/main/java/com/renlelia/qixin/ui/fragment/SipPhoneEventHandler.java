package com.renlelia.qixin.ui.fragment;

import android.os.Message;

import com.renlelia.qixin.pjsip.PJSIP_ROLE;
import com.renlelia.qixin.ui.listener.SipPhoneListener;

class SipPhoneEventHandler extends SipPhoneListener {
    final ConferenceFragment fragment;

    SipPhoneEventHandler(ConferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCallerRequestTerminated(int callId, int role) {
        // Acts only when role equals the ordinal of PJSIP_ROLE_UAS, so reordering that enum changes
        // which side triggers message 102.
        if(role == PJSIP_ROLE.PJSIP_ROLE_UAS.ordinal()){
            //对方挂断电话
            Message message = fragment.handler.obtainMessage();
            message.what = 102;
            fragment.handler.sendMessage(message);
        }

    }
}
