package com.renlelia.qixin.service.aidl;

import com.renlelia.qixin.service.SipPhoneCall;

/**
 * Told when a call log entry is added or changed.
 */
interface ICallLogsListener {
    void onCallLogChange(in SipPhoneCall sc);
}
