/*
 * Adds the shown contact to top contacts, or removes it, in the background. The first execute
 * argument selects the action. On success the activity's more menu refreshes its state.
 */
package com.renlelia.qixin.ui;

import android.os.AsyncTask;
import android.os.RemoteException;

import java.util.Arrays;

class OfficeTopContactTask extends AsyncTask {
    final OfficeVcardActivity activity;
    String action = "";

    public OfficeTopContactTask(final OfficeVcardActivity officeVcardActivity, String action) {
        this.activity = officeVcardActivity;
        this.action = action;
    }

    @Override
    protected void onPreExecute() {
    }

    protected Boolean updateTopContacts(final String... params) {
        Boolean succeed = false;
        // The action is copied into activity.placeholder. "add_topcontact" adds
        // activity.contactJid and "del_topcontact" deletes it. Any other value leaves succeed
        // false.
        activity.placeholder = params[0];

        try {
            if (activity.placeholder.equals("add_topcontact")) {
                succeed = activity.coreService.getTopContactManager()
                        .addTopContacts(activity.contactJid);
            } else if (activity.placeholder.equals("del_topcontact")) {
                succeed = activity.coreService.getTopContactManager()
                        .deleteTopContacts(activity.contactJid);
            }
        } catch (final RemoteException e) {

            e.printStackTrace();
        }

        return succeed;
    }

    protected void onTopContactUpdated(final Boolean succeed) {
        super.onPostExecute(succeed);
        // A false result or a RemoteException leaves the menu untouched.
        if (succeed) {
            activity.morePopupMenu.refreshState();
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // AsyncTask delivers Object[]. Arrays.copyOf turns it into String[] and throws
        // ArrayStoreException if an argument is not a String.
        return updateTopContacts(Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        onTopContactUpdated((Boolean) o);
    }
}
