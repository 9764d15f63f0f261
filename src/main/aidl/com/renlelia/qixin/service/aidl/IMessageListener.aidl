package com.renlelia.qixin.service.aidl;

import com.renlelia.qixin.service.TextMessage;

/**
 * Told about the text messages of one chat.
 */
interface IMessageListener {
    void onProcessMessage(in TextMessage message);
    void onProcessSendingMessage(in TextMessage message);
    void onProcessSentMessage(in TextMessage message);
    void onProcessAckedMessage(in TextMessage message);
    void onProcessSendTimeoutMessage(in TextMessage message);
}
