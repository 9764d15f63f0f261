/*
 * Applies auth-key lookup results to the local contact store, keyed by each person's auth phone,
 * then posts message 1 to the activity's mainHandler.
 */
package com.renlelia.qixin.ui;

import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.renlelia.qixin.providers.LocalContactStore;
import com.renlelia.qixin.service.ContactPerson;
import com.renlelia.qixin.ui.listener.InvitePeopleListener;

import java.util.List;

class PersonalInvitePeopleListener extends InvitePeopleListener {
    final PersonalContactActivity activity;

    PersonalInvitePeopleListener(PersonalContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetUsersWithAuthKey(List<ContactPerson> rosterItem) throws RemoteException {
        // A null or empty list changes nothing and posts no message.
        if (rosterItem != null && !rosterItem.isEmpty()) {
            for (ContactPerson item : rosterItem) {
                if (!TextUtils.isEmpty(item.getUserId())) {
                    // A person with a user id gets a jid of the id, '@' and the connection's
                    // service name (for example, id u1 and service s give u1@s), plus relationship
                    // 1.
                    LocalContactStore.getInstance(activity).setJidByPhoneNum(item.getAuthPhone(),
                            item.getUserId() + "@" + activity.coreService.getXmppConnection().getServiceName());
                    LocalContactStore.getInstance(activity).setRelationship(item.getAuthPhone(),
                            1);
                }
                // The checked flag is written for every person, with or without a user id: 1 if
                // registered, otherwise 0.
                LocalContactStore.getInstance(activity).setChecked(item.getAuthPhone(),
                        item.getIsRegistered() ? 1 :
                            0);
            }
            Message msg = activity.mainHandler.obtainMessage();
            msg.what = 1;
            activity.mainHandler.sendMessage(msg);
        }
    }
}
