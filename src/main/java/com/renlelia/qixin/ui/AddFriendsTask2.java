/*
 * Runs the add-friend request off the main thread for the first list passed to execute, handing it
 * to the activity's friend manager; it returns null and only logs a RemoteException.
 */
package com.renlelia.qixin.ui;

import android.os.AsyncTask;
import android.os.RemoteException;

import java.util.List;

class AddFriendsTask2 extends AsyncTask<List<String>, Void, String> {
    final InviteFriendActivityQyy activity;

    AddFriendsTask2(InviteFriendActivityQyy activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(List<String>... userIdList) {
        if (userIdList != null) {
            try {
                activity.friendManager.addFriends(userIdList[0]);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
