package com.renlelia.qixin.service.aidl;

/**
 * The session list (recent chats) and message roaming.
 */
interface ISessionManager {
    void addSessionListener(ISessionListener listener);
    void removeSessionListener(ISessionListener listener);
    void chatOpened(String jid);
    void chatClosed(String jid);
    boolean fetchArchiveMessages(int type, int index, String with, String start);
}
