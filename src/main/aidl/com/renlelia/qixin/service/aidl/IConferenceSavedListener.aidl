package com.renlelia.qixin.service.aidl;

/**
 * Told when a conference has been saved to the history.
 */
interface IConferenceSavedListener {
    void onConferenceSaved();
}
