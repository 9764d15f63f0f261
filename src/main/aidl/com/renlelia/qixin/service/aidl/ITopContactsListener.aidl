package com.renlelia.qixin.service.aidl;

/**
 * Told when the top contacts change.
 */
interface ITopContactsListener {
    void onTopContactChanged();
}
