package com.renlelia.qixin.ui.adapter;

import android.os.RemoteException;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.JeMap;

/**
 * Requests a temporary vcard for one jid off the UI thread. A RemoteException is only printed.
 */
class MoreMemberRecylerAdapter$1 implements Runnable {
    final MoreMemberRecylerAdapter adapter;
    final String jid;

    MoreMemberRecylerAdapter$1(MoreMemberRecylerAdapter adapter, String jid) {
        super();
        this.adapter = adapter;
        this.jid = jid;
    }

    @Override
    public void run() {
        try {
            JeLog.d(MoreMemberRecylerAdapter.TAG, "bindView getTempVcard " + this.jid);
            this.adapter.coreService.getVcardManager().getTempVcard(new JeMap(this.jid), false, "jid");
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }
}
