/*
 * Reloads the phone's contacts into the local store when their version differs from the one saved
 * last time, then asks the contact manager to look up users for the first list passed to execute.
 * Lookup results are not returned here, since the task always returns null. A missing contacts
 * permission is reported with a dialog.
 */
package com.renlelia.qixin.ui;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.renlelia.xyjt.R;
import com.renlelia.qixin.exception.NoPermissionException;
import com.renlelia.qixin.providers.LocalContactStore;
import com.renlelia.qixin.service.ContactPerson;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.PreferenceStore;

import java.util.List;

class ContactSyncTask extends AsyncTask<List<ContactPerson>, Void, String> {
    final InviteFriendActivityQyy activity;

    ContactSyncTask(InviteFriendActivityQyy activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(List<ContactPerson>... syncContacts) {
        String pVersion = "";
        String nVersion = "";
        try {
            pVersion = PreferenceStore.getSysContactVersion(activity);
            nVersion = LocalContactStore.getInstance(activity).getRawContactVersions();
            PreferenceStore.saveSysContactVersion(activity, nVersion);

            if (!pVersion.equals(nVersion)) {
                LocalContactStore.getInstance(activity).refreshLocalContacts();
            }

            activity.contactManager.getUsersWithAuthKey(syncContacts[0]);

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NoPermissionException e) {
            // The task runs off the main thread, so the dialog is posted to a Handler on the main
            // looper.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    CommonDialogs.showCancelableMessage(activity, activity.getResources().getString(R.string.cannot_read_contacts), true);
                }
            });
        }
        return null;
    }
}
