package com.renlelia.qixin.service.aidl;

import com.renlelia.qixin.service.TextMessage;

/**
 * Told about messages pushed by public accounts.
 */
interface IPushMessageListener {
    void onRecvMessage(in TextMessage message);
    void onPublicAccountChanged(int change_id);
}
