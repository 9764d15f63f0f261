/*
 * For AccountLoginConnectActivity, stores the core service interface and its XMPP connection in
 * the activity once the service connects. It then creates a LoginTask and executes it with the
 * service. Disconnection is only logged, and the activity's fields keep their last values.
 */
package com.renlelia.qixin.ui.account;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.aidl.ICoreService;

final class CoreServiceConnection implements ServiceConnection {

    final AccountLoginConnectActivity activity;

    public CoreServiceConnection(AccountLoginConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.coreService = ICoreService.Stub.asInterface(service);
        try {
            // If this remote call fails, the exception is printed and xmppConnection keeps its
            // prior value. The login task still starts.
            activity.xmppConnection = activity.coreService.getXmppConnection();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        JeLog.d(activity.tag, "[###Login Process###]onServiceConnected LoginTask");
        activity.loginTask = new AccountLoginConnectActivity.LoginTask(activity, activity);
        activity.loginTask.execute(activity.coreService);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        JeLog.d(activity.tag, "CoreService is disConnected !!!");
    }

}
