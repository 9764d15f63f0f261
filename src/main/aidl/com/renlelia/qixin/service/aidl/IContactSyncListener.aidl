package com.renlelia.qixin.service.aidl;

/**
 * Told when the phone contacts have been synchronised.
 */
interface IContactSyncListener {
    void onCompleted();
}
