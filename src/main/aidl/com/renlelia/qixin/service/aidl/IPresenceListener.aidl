package com.renlelia.qixin.service.aidl;

import com.renlelia.qixin.service.PresenceAdapter;

/**
 * Told when a contact's presence changes.
 */
interface IPresenceListener {
    void onPresenceChanged(in PresenceAdapter pa);
}
