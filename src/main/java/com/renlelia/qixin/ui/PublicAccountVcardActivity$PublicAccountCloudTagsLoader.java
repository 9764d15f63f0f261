package com.renlelia.qixin.ui;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.renlelia.qixin.model.loaders.BaseRawLoader;
import com.renlelia.qixin.service.PublicSubscriber;
import com.renlelia.qixin.service.aidl.ICoreService;

import java.util.List;

/**
 * Fetches the account's subscribers from CoreService by jid.
 */
public class PublicAccountVcardActivity$PublicAccountCloudTagsLoader extends BaseRawLoader {
    private String jid;
    private ICoreService coreService;

    public PublicAccountVcardActivity$PublicAccountCloudTagsLoader(@NonNull Context context, String jid, ICoreService coreService) {
        // Passes an empty URI array, where the account loader passes PublicAccounts.CONTENT_URI.
        super(context, new Uri[0]);
        this.jid = jid;
        this.coreService = coreService;
    }

    @Override
    public Object loadInBackground() {
        return loadSubscribers();
    }

    public List<PublicSubscriber> loadSubscribers() {
        List<PublicSubscriber> subscribers = null;
        try {
            // A remote failure returns null, which the activity treats as no tags. A null
            // coreService throws here.
            subscribers = coreService.getPublicAccountManager().getSubscribers(jid);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return subscribers;
    }

    /**
     * Empties the released list in place; null is ignored.
     */
    protected void clearSubscribers(List<PublicSubscriber> subscribers) {
        if (subscribers != null) {
            subscribers.clear();
        }
    }

    @Override
    protected void releaseResult(Object data) {
        // data must be a List<PublicSubscriber> or null.
        clearSubscribers((List<PublicSubscriber>) data);
    }
}
