/*
 * Turns each organization-update callback into a message with what code 1, sent to AppsFragment's
 * handler so that the fragment reacts on that handler's thread.
 */
package com.renlelia.qixin.ui.fragment;

import android.os.Message;

import com.renlelia.qixin.ui.listener.NewOrgListener;

class AppsOrgListener extends NewOrgListener {
    final AppsFragment fragment;
    AppsOrgListener(AppsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOrgUpdated() {
        Message message = fragment.handler.obtainMessage();
        message.what = 1;
        message.sendToTarget();
    }
}
