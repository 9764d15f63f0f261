/*
 * Once the core service binds, stores its proxy and the contact and vcard managers on
 * CooperationPlatformActivity. It then runs loadData and setupContent in that order, so both can
 * use those managers. A RemoteException from any call skips the rest of the sequence and is only
 * printed.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.service.aidl.ICoreService;

final class CooperationServiceConnection implements ServiceConnection {
    final CooperationPlatformActivity activity;

    CooperationServiceConnection(CooperationPlatformActivity cooperatoinplaformactivity) {
        activity = cooperatoinplaformactivity;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.coreService = ICoreService.Stub.asInterface(service);
        try {
            activity.contactManager = activity.coreService.getContactManager();
            activity.vcardManager = activity.coreService.getVcardManager();
            activity.loadData();
            activity.setupContent();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void onServiceDisconnected(ComponentName name) {
    }
}
