package com.renlelia.qixin.service.aidl;

import com.renlelia.qixin.service.Version;

/**
 * Told when the server announces a new app version.
 */
interface IVersionListener {
    void onVersionUpdate(in Version version);
}
