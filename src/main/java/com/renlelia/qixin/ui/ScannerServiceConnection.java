/*
 * Gives ScannerActivity the core service interface when the binding connects; a disconnect leaves
 * the stored interface unchanged.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.renlelia.qixin.service.aidl.ICoreService;

class ScannerServiceConnection implements ServiceConnection {

    final ScannerActivity activity;

    ScannerServiceConnection(ScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Converts the raw binder into the ICoreService proxy through the AIDL stub.
        activity.coreService = ICoreService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
