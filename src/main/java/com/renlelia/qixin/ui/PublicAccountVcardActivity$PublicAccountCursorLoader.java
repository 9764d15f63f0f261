package com.renlelia.qixin.ui;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.renlelia.qixin.model.loaders.BaseRawLoader;
import com.renlelia.qixin.providers.PublicAccountDao;
import com.renlelia.qixin.providers.TenementDao;
import com.renlelia.qixin.service.PublicAccount;

/**
 * Loads one public account by jid from the local store.
 */
public class PublicAccountVcardActivity$PublicAccountCursorLoader extends BaseRawLoader {
    private String jid;

    public PublicAccountVcardActivity$PublicAccountCursorLoader(@NonNull Context context, @NonNull Uri[] observedContentUris, String jid) {
        super(context, observedContentUris);
        this.jid = jid;
    }

    @Override
    public Object loadInBackground() {
        return loadAccount();
    }

    public PublicAccount loadAccount() {
        // A null result passes through and is shown as an unknown account.
        PublicAccount publicAccount = PublicAccountDao.getInstance(getContext()).getByJid(jid);
        if (publicAccount != null) {
            // The account gives only the tenement id; its display name comes from TenementDao.
            publicAccount.setTenementName(TenementDao.getInstance(getContext()).getName(publicAccount.getTenementId()));
        }
        return publicAccount;
    }

    @Override
    protected void releaseResult(Object data) {
        deliverAccount((PublicAccount) data);
    }

    protected void deliverAccount(PublicAccount account) {

    }
}
