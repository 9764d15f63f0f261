package com.renlelia.qixin.service.aidl;

import com.renlelia.qixin.service.ConferenceProperty;

/**
 * Told when a conference has ended.
 */
interface IConferenceOverListener {
    void onConferenceOverNotify(in ConferenceProperty cp);
}
