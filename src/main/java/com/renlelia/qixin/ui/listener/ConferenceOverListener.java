/*
 * Empty stub for the conference-ended callback; subclasses such as ConferenceOverHandler override
 * onConferenceOverNotify.
 */
package com.renlelia.qixin.ui.listener;

import com.renlelia.qixin.service.ConferenceProperty;
import com.renlelia.qixin.service.aidl.IConferenceOverListener;

public class ConferenceOverListener extends IConferenceOverListener.Stub {

    @Override
    public void onConferenceOverNotify(ConferenceProperty cp) {
    }
}
