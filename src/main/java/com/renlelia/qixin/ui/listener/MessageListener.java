/*
 * Empty Binder stub for the stages of a text message: received, sending, sent, acknowledged and
 * send timeout. Each stage passes the TextMessage, and subclasses override the stages they track.
 */
package com.renlelia.qixin.ui.listener;

import com.renlelia.qixin.service.TextMessage;
import com.renlelia.qixin.service.aidl.IMessageListener;

public class MessageListener extends IMessageListener.Stub {

    @Override
    public void onProcessMessage(TextMessage message) {
    }

    @Override
    public void onProcessSendingMessage(TextMessage message) {
    }

    @Override
    public void onProcessSentMessage(TextMessage message) {
    }

    @Override
    public void onProcessAckedMessage(TextMessage message) {
    }

    @Override
    public void onProcessSendTimeoutMessage(TextMessage message) {
    }
}
