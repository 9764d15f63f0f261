/*
 * Network-change listener bound to a CallDetailsActivity; on each change it checks connectivity
 * for that activity through PhoneUtils.isNetworkConnected.
 */
package com.renlelia.qixin.ui;

import com.renlelia.qixin.ui.listener.NetworkChangedListener;
import com.renlelia.qixin.utils.PhoneUtils;

class CallDetailsNetworkListener extends NetworkChangedListener {
    final CallDetailsActivity activity;

    CallDetailsNetworkListener(CallDetailsActivity activity) {
        super();
        this.activity = activity;

    }

    @Override
    public void onNetworkStateChanged() {
        if (PhoneUtils.isNetworkConnected(activity)) {
        }
    }
}
