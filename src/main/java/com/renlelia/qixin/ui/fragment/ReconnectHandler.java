/*
 * Reloads the ConferenceFragment's data after a successful reconnection; every other connection
 * event keeps the empty inherited behavior.
 */
package com.renlelia.qixin.ui.fragment;

import com.renlelia.qixin.ui.listener.ConnectionListener;

/** 连接状态变化的回调 */
class ReconnectHandler extends ConnectionListener {
    final ConferenceFragment fragment;

    ReconnectHandler(ConferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void reconnectionSuccessful() {
        fragment.reloadData();
    }
}
