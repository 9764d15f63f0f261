/*
 * Empty stub for a network state change callback that carries no data.
 */
package com.renlelia.qixin.ui.listener;

import com.renlelia.qixin.service.aidl.INetworkChangedListener;

public class NetworkChangedListener extends INetworkChangedListener.Stub {

    @Override
    public void onNetworkStateChanged() {
    }

}
