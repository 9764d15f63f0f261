/*
 * Loads the user's own vcard for MyNameCardActivity. Before running it shows the progress view,
 * reads any cached vcard from the local database and displays it at once. It then passes the jid
 * and the cached version to VcardLoadTask. When loading ends, a returned vcard replaces the cached
 * one and the content is redrawn.
 */
package com.renlelia.qixin.ui;

import android.os.RemoteException;

import com.renlelia.qixin.service.Vcard;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.task.VcardLoadTask;

import org.jivesoftware.smack.util.StringUtils;

class MyNameCardVcardTask extends VcardLoadTask {
    final MyNameCardActivity activity;


    public MyNameCardVcardTask(final MyNameCardActivity myNameCardActivity, final ICoreService coreService) {
        super(coreService);
        this.activity = myNameCardActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.progressLayout.showProgress();

        try {
            activity.vcard = activity.vcardManager
                    .getVcardFromDB(activity.jid);
        } catch (final RemoteException e) {

            e.printStackTrace();
        }
        // With no cached vcard, an empty Vcard for the jid is created so getVersion below is not
        // called on null. The progress view stays up until loading ends.
        if (null == activity.vcard) {
            activity.vcard = new Vcard(activity.jid);

        } else {
            activity.progressLayout.showContent();
            activity.setupContent();
        }

        setJid(activity.jid);
        setValue(activity.vcard.getVersion());
    }

    protected void onVcardLoaded(final Vcard vcard) {
        super.onPostExecute(vcard);
        // A null result keeps whatever vcard the activity already holds.
        if (null != vcard) {
            activity.vcard = vcard;
            activity.setupContent();
        }
        activity.progressLayout.showContent();
        if (activity.vcard == null) {
            try {
                activity.vcard = new Vcard(
                        StringUtils.parseBareAddress(activity.xmppConnection
                                .getXmppUser()));
            } catch (final RemoteException e) {
                e.printStackTrace();
            }
        }
        // Clearing vcardTask tells the activity this load has finished.
        activity.vcardTask = null;
    }

    @Override
    protected void onPostExecute(Vcard o) {
        onVcardLoaded(o);
    }
}
