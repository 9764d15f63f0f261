/*
 * On a worker thread, refreshes the local contact cache when the system contacts version differs
 * from the stored one, then asks the contact manager for users matching the given contact list.
 * The new version is saved before the refresh, and a missing contacts permission posts a message
 * dialog to the main thread; the task returns null.
 */
package com.renlelia.qixin.ui;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.renlelia.qixin.exception.NoPermissionException;
import com.renlelia.qixin.providers.LocalContactStore;
import com.renlelia.qixin.service.ContactPerson;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

import java.util.List;

class LoadContactsTask extends AsyncTask<List<ContactPerson>, String, String> {
    final InviteFriendActivity activity;

    LoadContactsTask(InviteFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(List<ContactPerson>... params) {

        return syncContacts(params);
    }

    /**
     * asynchronize invoke method
     * 
     * @param params list
     * @return String
     */
    protected String syncContacts(List<ContactPerson>... params) {
        try {
            String oldVersion = PreferenceStore.getSysContactVersion(activity);
            String newVersion = LocalContactStore.getInstance(activity).getRawContactVersions();

            // The new version is stored before refreshing, so the next run compares against it
            // whether or not this refresh completes.
            PreferenceStore.saveSysContactVersion(activity, newVersion);
            if (!oldVersion.equals(newVersion)) {
                LocalContactStore.getInstance(activity).refreshLocalContacts();
            }
            
            // Only the first list passed to execute is sent to the contact manager.
            activity.contactManager.getUsersWithAuthKey(params[0]);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NoPermissionException e) {
            // Dialogs must be shown on the UI thread, so the message is posted to a main-looper
            // handler from this worker thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    CommonDialogs.showCancelableMessage(activity, activity.getResources().getString(R.string.cannot_read_contacts), true);
                }
            });
        }

        return null;
    }
}
