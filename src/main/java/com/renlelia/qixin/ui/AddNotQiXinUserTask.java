/*
 * Runs the friend manager's addNotQiXinUser on a background thread for one list of phone numbers
 * passed to execute; it always returns null and does nothing after finishing.
 */
package com.renlelia.qixin.ui;

import android.os.AsyncTask;
import android.os.RemoteException;

import java.util.List;

class AddNotQiXinUserTask extends AsyncTask<List<String>, Void , String> {
    final RecommendFriendActivity activity;

    AddNotQiXinUserTask(RecommendFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(List<String>[] params) {
        return addNotQiXinUsers(params);
    }


    protected String addNotQiXinUsers(List<String>... lists) {
        if (lists != null){
            try {
                // Only the first list is used; a RemoteException is printed and swallowed.
                activity.friendManager.addNotQiXinUser(lists[0]);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
