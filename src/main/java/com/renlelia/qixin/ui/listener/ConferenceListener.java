/*
 * Empty Binder stub for in-conference updates: connection by call id, per-member status, and
 * overall status with a member count. Overrides of the two methods that declare RemoteException
 * may rethrow it.
 */
package com.renlelia.qixin.ui.listener;

import android.os.RemoteException;

import com.renlelia.qixin.service.ConfMemberInfo;
import com.renlelia.qixin.service.aidl.IConferenceListener;

public class ConferenceListener extends IConferenceListener.Stub {

    @Override
    public void onConferenceConnectNotify(int callId) {
    }

    @Override
    public void onConfMemberStatusNty(ConfMemberInfo info, String callId, String confId,
                                      String memJid) throws RemoteException {
    }

    @Override
    public void onConferenceStatusNotify(String callId, String confId, int memNum)
            throws RemoteException {
    }
}
