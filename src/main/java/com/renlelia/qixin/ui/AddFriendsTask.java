/*
 * Sends a list of numbers to the activity's friend manager on a background thread, choosing
 * addFriends or addNotQiXinUser by the activity's hasUserIds flag; the result is always null.
 */
package com.renlelia.qixin.ui;

import android.os.AsyncTask;
import android.os.RemoteException;

import java.util.List;

class AddFriendsTask extends AsyncTask<List<String>, Void, String> {
    final InviteFriendActivity activity;

    AddFriendsTask(InviteFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(List<String>... params) {
        return addContacts(params);
    }

    /**
     * asynchronize invoke method
     * 
     * @param params list
     * @return String
     */
    protected String addContacts(List<String>... params) {
        try {

            // Only params[0] is sent; any further lists passed to execute are ignored.
            if (params != null) {
                if (activity.hasUserIds) {
                    activity.friendManager.addFriends(params[0]);
                } else {
                    activity.friendManager.addNotQiXinUser(params[0]);
                }
            }
        } catch (RemoteException e) {
            // A remote failure is only printed and the task still returns null, so callers can't
            // tell success from failure.
            e.printStackTrace();
        }
        return null;
    }
}
