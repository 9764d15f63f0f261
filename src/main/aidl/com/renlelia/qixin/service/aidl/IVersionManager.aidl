package com.renlelia.qixin.service.aidl;

import com.renlelia.qixin.service.Version;

/**
 * Checks for new versions of the app.
 */
interface IVersionManager {
    Version checkVersion();
    void addVersionListener(IVersionListener listener);
    void removeListener(IVersionListener listener);
}
