package com.renlelia.qixin.service.aidl;

import com.renlelia.qixin.service.SystemMessage;

/**
 * Told about system messages.
 */
interface ISystemMsgListener {
    void onSystemMessage(in SystemMessage msg);
}
