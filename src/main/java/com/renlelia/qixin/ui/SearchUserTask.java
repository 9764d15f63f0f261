/*
 * Sends a user search for the first string passed to execute through the contact manager, with the
 * arguments 0 and 100; the task always returns null and only logs a RemoteException.
 */
package com.renlelia.qixin.ui;

import android.os.AsyncTask;
import android.os.RemoteException;

class SearchUserTask extends AsyncTask<String, Void, Void> {
    final InviteFriendActivityQyy activity;

    SearchUserTask(InviteFriendActivityQyy activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            activity.contactManager.queryUserBaseInfo(params[0],0,100);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

}
