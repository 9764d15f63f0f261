/*
 * Connects AccountVerifyPasswordActivity to the core service. On connection it stores the
 * ICoreService proxy in the activity, fetches the new-org manager and registers the activity's
 * newOrgListener, so tenement callbacks can reach the activity only after binding completes. A
 * RemoteException is printed and leaves the listener unregistered, and disconnection does nothing.
 */
package com.renlelia.qixin.ui.account;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.service.aidl.ICoreService;

class CoreServiceConnection2 implements ServiceConnection {

    CoreServiceConnection2(AccountVerifyPasswordActivity mActivity) {
        activity = mActivity;
    }
    final AccountVerifyPasswordActivity activity;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        activity.coreService = ICoreService.Stub.asInterface(service);
        try {
            activity.newOrgManager = activity.coreService.getNewOrgManager();
            activity.newOrgManager.addNewOrgListener(activity.newOrgListener);// 注册租户相关listener
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
