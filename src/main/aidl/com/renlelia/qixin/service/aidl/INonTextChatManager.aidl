package com.renlelia.qixin.service.aidl;

/**
 * Hands out the non-text chats, one per participant.
 */
interface INonTextChatManager {
    INonTextChat getChat(String participant);
    void destroyChat(String participant);
}
