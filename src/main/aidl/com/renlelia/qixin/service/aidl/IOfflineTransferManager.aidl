package com.renlelia.qixin.service.aidl;

/**
 * Hands out the offline transfers, one per peer, and fetches file records.
 */
interface IOfflineTransferManager {
    IOfflineTransfer getTransfer(String peer);
    void applyDonwloadToken();
    boolean getOfflineFiles(ISessionManager sessionManager, String start, String with, int type);
    boolean getSharedOwnFiles(ISessionManager sessionManager, String start, String with, int type);
}
