package com.renlelia.qixin;

/**
 * Receives the connection and change flags from NetworkChangeReceiver after each connectivity
 * broadcast.
 */
public interface NetworkStateListener {
    void onNetworkStateChanged(boolean isWifiConnected, boolean isMobileConnected,
                               boolean isWifiAPChanged, boolean isMobileTypeChanged);
}
