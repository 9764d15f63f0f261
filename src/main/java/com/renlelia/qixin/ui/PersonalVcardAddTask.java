/*
 * Off the main thread, appends the activity's phoneNumber to its phoneNumbers list and passes the
 * whole list to addNotQiXinUser; a RemoteException is only printed. Each run appends again, so
 * repeated runs add the number to the list more than once.
 */
package com.renlelia.qixin.ui;

import android.os.AsyncTask;
import android.os.RemoteException;

class PersonalVcardAddTask extends AsyncTask<Void, Void, Void> {
    final PersonalVcardActivity activity;

    PersonalVcardAddTask(PersonalVcardActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        activity.phoneNumbers.add(activity.phoneNumber);
        try {
            activity.friendManager.addNotQiXinUser(activity.phoneNumbers);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
}
