package com.renlelia.qixin.ui;

import android.os.RemoteException;

/**
 * Refuse worker. Type 1 goes to the org manager with both jids; any other type goes to the friend
 * manager with mJid only. A remote failure is only logged and gives the user no feedback.
 */
class ValidateMessageActivity$5 implements Runnable {
    final ValidateMessageActivity activity;
    final int validateType;
    final String mJid;
    final String operatorJid;

    ValidateMessageActivity$5(ValidateMessageActivity activity, final int validateType,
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
                activity.coreService.getNewOrgManager().refuseOrgInvite(mJid, operatorJid);
            } else {
                activity.coreService.getFriendManager().refuseFriend(mJid);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
