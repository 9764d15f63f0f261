/*
 * Adds friends in the background. doInBackground casts its first argument to a list of jids and
 * hands it to the activity's friendManager. A RemoteException is only printed. The task returns
 * null and defines no step after completion.
 */
package com.renlelia.qixin.ui;

import android.os.AsyncTask;
import android.os.RemoteException;

import java.util.List;

class OfficeAddFriendsTask extends AsyncTask {
    final OfficeVcardActivity activity;

    OfficeAddFriendsTask(final OfficeVcardActivity officeVcardActivity) {
        this.activity = officeVcardActivity;
    }


    protected Void addFriends(final List<String>... params) {
        try {
            activity.friendManager.addFriends(params[0]);
        } catch (final RemoteException e) {

            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return addFriends((List<String>) objects[0]);
    }
}
