package com.renlelia.qixin.service.aidl;

import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.service.SystemMessage;

/**
 * Offline file transfers with one peer.
 */
interface IOfflineTransfer {
    void addListener(IOfflineTransferListener listener);
    void removeListener(IOfflineTransferListener listener);
    void forwardFile(in OfflineFile offlineFile, int type);
    void sendFile(String filePath, int type);
    void recvFile(String bid);
    void cancel(String bid);
    void pause(String bid);
    void resumeRecvPauseFile(String bid);
    void resumeRecvFile(String bid);
    void resumeSendFile(String bid, int type);
    OfflineFile getOfflineFile(String bid);
    void delMessages();
    void delMessageById(String bid, String peer);
    void fireSystemMessageListeners(in SystemMessage sm);
    void refuseOffineFile(in OfflineFile of);
}
