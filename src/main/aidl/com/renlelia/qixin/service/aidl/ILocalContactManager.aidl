package com.renlelia.qixin.service.aidl;

/**
 * The phone's own contacts.
 */
interface ILocalContactManager {
    void addContactSyncListener(IContactSyncListener listener);
    void removeContactSyncListener(IContactSyncListener listener);
    void fireContactSyncCompletedListener();
}
