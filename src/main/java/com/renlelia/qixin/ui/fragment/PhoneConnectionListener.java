/*
 * Reloads PhoneFragment's conference list each time a reconnection succeeds.
 */
package com.renlelia.qixin.ui.fragment;

import com.renlelia.qixin.ui.listener.ConnectionListener;

class PhoneConnectionListener extends ConnectionListener {
    final PhoneFragment fragment;
    PhoneConnectionListener(PhoneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void reconnectionSuccessful() {
        fragment.reloadConfs();
    }
}
