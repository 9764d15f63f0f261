package com.renlelia.qixin.ui;

import android.os.RemoteException;

/**
 * Accept worker. Type 1 goes to the org manager with both jids; any other type goes to the friend
 * manager with mJid only. A remote failure is only logged and gives the user no feedback.
 */
class ValidateMessageActivity$6 implements Runnable {
    final ValidateMessageActivity activity;
    final int validateType;
    final String mJid;
    final String operatorJid;

    ValidateMessageActivity$6(ValidateMessageActivity activity, final int validateType,
            final String mJid, final String operatorJid) {
        this.activity = activity;
        this.validateType = validateType;
        this.mJid = mJid;
        this.operatorJid = operatorJid;
    }

    @Override
    public void run() {
        try {
            if (validateType == 1) {
                activity.coreService.getNewOrgManager().acceptOrgInvite(mJid, operatorJid);
            } else {
                activity.coreService.getFriendManager().acceptFriend(mJid);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
