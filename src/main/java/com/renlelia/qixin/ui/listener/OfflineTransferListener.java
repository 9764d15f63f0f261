/*
 * No-op Binder stub for offline file transfer: progress of an OfflineFile, related system
 * messages, and a plain change notice with no payload. Subclasses override what they use.
 */
package com.renlelia.qixin.ui.listener;

import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.service.SystemMessage;
import com.renlelia.qixin.service.aidl.IOfflineTransferListener;

/**
 * 提供service访问 更新UI的回调
 */

public class OfflineTransferListener extends IOfflineTransferListener.Stub {

    @Override
    public void onProcessTransfer(OfflineFile transferFile) {
    }

    @Override
    public void onSystemMessage(SystemMessage sm) {
    }

    @Override
    public void notifyOfflineFileChanged() {
    }
}
