package com.renlelia.qixin.service.aidl;

/**
 * Hands out the text chats, one per participant.
 */
interface IChatManager {
    IChat getChat(String jid);
    void destroyChat(String jid);
    void removeAllListener();
}
