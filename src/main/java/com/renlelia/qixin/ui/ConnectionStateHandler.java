/*
 * Relays connection events from the core service to MainActivity, turning them into
 * onConnectionStatus calls, a fallback to login, or a version check. UI work is posted to
 * activity.handler, and each event is dropped when that handler is null.
 */
package com.renlelia.qixin.ui;

import android.os.RemoteException;

import com.renlelia.qixin.providers.UserDataProvider;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.listener.ConnectionListener;
import com.renlelia.qixin.utils.PreferenceStore;

import java.util.concurrent.Executors;

class ConnectionStateHandler extends ConnectionListener {
    final MainActivity activity;

    ConnectionStateHandler(MainActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void reconnectingIn(final int time, final int retry) {
        if (activity.handler != null) {
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only the second and later retries are shown; the wait time is passed through
                    // with status code 2.
                    if (retry >= 2)
                        activity.onConnectionStatus(true, time, 2);
                }
            });
        }
    }

    @Override
    public void connectionClosedOnError(final int reason) throws RemoteException {
        if (activity.handler != null) {
            // Runs on the calling thread before the post, so the vCard subscription list is
            // cleared before the UI reacts.
            activity.coreService.getVcardManager().clearVcardSubscribe(); //清除订阅列表
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Any reason with bit 0x100 set sends the user back to login. Since 261 is
                    // 0x105, it takes this branch and also deletes the user database and
                    // preferences first. Reasons 1 and 2 map to status codes 3 and 4; any other
                    // value is ignored.
                    if ((reason & 0x100) != 0) {
                        if (reason == 261) {
                            UserDataProvider.deleteUserDB(activity,
                                    PreferenceStore.getDatabaseName(activity) + ".db");
                            PreferenceStore.clearUserPref(activity);
                        }
                        activity.fallbackToLogin();
                    } else if (reason == 1) {
                        JeLog.d(MainActivity.TAG, "Server is error!");
                        activity.onConnectionStatus(true, 0, 3);
                    } else if (reason == 2) {
                        JeLog.d(MainActivity.TAG, "Network is error!");
                        activity.onConnectionStatus(true, 0, 4);
                    }
                }
            });
        }
    }

    @Override
    public void reconnectionFailed() {

    }

    @Override
    public void reconnectionSuccessful() {
        JeLog.d(MainActivity.TAG, "reconnectionSuccessful in MainActivity\t");
        if (activity.handler != null) {
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    activity.onConnectionStatus(false, 0, 0);
                    // Every successful reconnection starts a new CheckVersionTask on a new cached
                    // thread pool.
                    CheckVersionTask checkTask = new CheckVersionTask(activity);
                    checkTask.executeOnExecutor(Executors.newCachedThreadPool());
                }
            });
        }
    }

    @Override
    public void didDisconnect() {
    }
}
