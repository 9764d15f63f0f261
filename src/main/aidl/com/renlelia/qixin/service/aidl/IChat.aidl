package com.renlelia.qixin.service.aidl;

/**
 * One text chat with one participant.
 */
interface IChat {
    String getParticipant();
    void sendMessage(String msgTxt);
    void addMessageListener(IMessageListener listener);
    void removeMessageListener(IMessageListener listener);
    String getInputed();
    void setInputed(String mInputed);
    void delMessages();
    void delMessageById(String id, String participant);
}
