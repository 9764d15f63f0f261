/*
 * Loads a contact's vcard for OfficeVcardActivity. onPreExecute shows any cached vcard at once and
 * sends its version, or "0" when none, to VcardLoadTask. onVcardLoaded stores the returned vcard
 * and redraws. The mode picks the redraw: 1 refreshes the existing view and 0 rebuilds the
 * content. With no vcard after loading, the unknown-contact layout is shown and the more button
 * hidden.
 */
package com.renlelia.qixin.ui;

import android.os.RemoteException;
import android.view.View;

import com.renlelia.qixin.service.Vcard;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.xyjt.R;
import com.renlelia.qixin.ui.task.VcardLoadTask;

class OfficeVcardTask extends VcardLoadTask {

    final OfficeVcardActivity activity;
    /**
     * Kept here as well as in the base class so the callbacks can branch on it. It is -1 until
     * setMode is called, and at -1 onVcardLoaded redraws nothing.
     */
    private int mode = -1;

    @Override
    protected void onPostExecute(Vcard o) {
        onVcardLoaded(o);
    }

    public OfficeVcardTask(final OfficeVcardActivity officeVcardActivity, final ICoreService coreService) {
        super(coreService);
        this.activity = officeVcardActivity;

    }

    @Override
    public void setMode(final int mode) {
        super.setMode(mode);
        this.mode = mode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.progressLayout.showProgress();

        try {
            activity.vcard = activity.vcardManager
                    .getVcardFromDB(activity.contactJid);
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
        setJid(activity.contactJid);
        if (activity.vcard == null) {
            // Without a cached vcard the version sent is "0" and the progress view stays up.
            setValue("0");
        } else {
            setValue(activity.vcard.getVersion());

            activity.progressLayout.showContent();
            if (1 == mode) {
                activity.refreshView();
            } else {
                activity.setupContent();
            }
        }
    }

    protected void onVcardLoaded(final Vcard vcard) {

        super.onPostExecute(vcard);
        // A cancelled task leaves the activity untouched.
        if (isCancelled()) {
            return;
        }

        activity.progressLayout.showContent();
        if (null != vcard) {
            activity.vcard = vcard;
            if (mode == 0) {
                activity.setupContent();
            }
        }
        // Example: no cached vcard and a null result leave activity.vcard null, so the unknown
        // layout is shown and loadVcardTask is not cleared.
        if (activity.vcard == null) {
            activity.setContentView(R.layout.office_vcard_unknown);
            activity.actionBarView.findViewById(R.id.tab_more).setVisibility(View.INVISIBLE);
        } else {

            if (mode == 1) {
                activity.refreshView();
            }
            // loadVcardTask is cleared only when a vcard exists.
            activity.loadVcardTask = null;

        }
    }


}
