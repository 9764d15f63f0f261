package com.renlelia.qixin.service.aidl;

/**
 * Told when archived messages are deleted.
 */
interface IRichMessageListener {
    void onDelArchiveMessage();
}
