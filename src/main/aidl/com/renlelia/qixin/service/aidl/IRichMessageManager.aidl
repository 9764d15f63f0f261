package com.renlelia.qixin.service.aidl;

import com.renlelia.qixin.service.ArchiveMessage;

/**
 * Message states and the message archive on the server.
 */
interface IRichMessageManager {
    void handleMessageState();
    void handleMessageStateById(String id);
    void addRichMessageListener(IRichMessageListener listener);
    void removeRichMessageListener(IRichMessageListener listener);
    void delSingleArchiveMessage(in ArchiveMessage archiveMessage);
    void delSingleArchiveMessageList(in List<ArchiveMessage> archiveMessageList);
}
