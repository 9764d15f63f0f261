package com.renlelia.qixin.service.aidl;

import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.service.SystemMessage;

/**
 * Told about the offline files of one peer.
 */
interface IOfflineTransferListener {
    void onProcessTransfer(in OfflineFile transferFile);
    void onSystemMessage(in SystemMessage sm);
    void notifyOfflineFileChanged();
}
