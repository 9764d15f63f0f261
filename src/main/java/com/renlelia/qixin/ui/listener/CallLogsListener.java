/*
 * No-op stub for call-log changes carrying the changed SipPhoneCall; subclasses override
 * onCallLogChange to react.
 */
package com.renlelia.qixin.ui.listener;

import com.renlelia.qixin.service.SipPhoneCall;
import com.renlelia.qixin.service.aidl.ICallLogsListener;

/**
 * 获取服务端通话记录变更的回调
 */
public class CallLogsListener extends ICallLogsListener.Stub {

    @Override
    public void onCallLogChange(SipPhoneCall sc) {
    }
}
