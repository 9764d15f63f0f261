/*
 * Refreshes the local contact store in the background, but only when preferences flag it as
 * needed. The flag is cleared afterwards whether or not the refresh succeeded, so a denied read is
 * not retried on later runs.
 */
package com.renlelia.qixin.ui.pickmember;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.renlelia.qixin.exception.NoPermissionException;
import com.renlelia.qixin.providers.LocalContactStore;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

class SyncContactsTask extends AsyncTask<Void, Void, Void> {

    final PickLocalContactFragment fragment;

    SyncContactsTask(PickLocalContactFragment fragment){
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (PreferenceStore.needSaveLocalContact(fragment.getActivity())) {
            try {
                LocalContactStore.getInstance(fragment.getActivity()).refreshLocalContacts();
            } catch (NoPermissionException e) {
                // doInBackground runs on a worker thread, so the permission message is posted to
                // the main looper to be shown.
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        CommonDialogs.showCancelableMessage(fragment.getActivity(), fragment.getResources().getString(R.string.cannot_read_contacts), true);
                    }
                });
            }
            PreferenceStore.setNeedSaveLocalContact(fragment.getActivity(), false);
        }
        return null;
    }
}
