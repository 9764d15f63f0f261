package com.renlelia.qixin.service.aidl;

/**
 * Told when the network state changes.
 */
interface INetworkChangedListener {
    void onNetworkStateChanged();
}
