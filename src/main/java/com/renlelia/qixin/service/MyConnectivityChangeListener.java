/*
 * Forwards network changes to the manager, then stores the Wi-Fi and cellular availability flags.
 * Because notification runs first, the manager's mLast fields still hold the previous values while
 * it is notified.
 */
package com.renlelia.qixin.service;

import com.renlelia.qixin.NetworkStateListener;

class MyConnectivityChangeListener implements NetworkStateListener {
    MyConnectivityChangeListener(final SipPhoneManager manager) {
        this.manager = manager;
    }

    final SipPhoneManager manager;

    @Override
    public void onNetworkStateChanged(boolean hasWifiNet, boolean hasCellNet, boolean hasWifiConnNet, boolean hasCellConnNet) {
        manager.notifyConnStateChanged(hasWifiNet, hasCellNet, hasWifiConnNet, hasCellConnNet);
        manager.mLastWifiConnected = hasWifiNet;
        manager.mLastMobileNetConnected = hasCellNet;
    }
}
