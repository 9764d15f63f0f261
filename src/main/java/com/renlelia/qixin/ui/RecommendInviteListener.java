/*
 * Handles the user list returned for an invite check on the recommend-friend screen. Each user's
 * phone number is stored with a checked flag and added to the activity's selectedNumbers. The
 * numbers are then passed to AddNotQiXinUserTask in one background call.
 */
package com.renlelia.qixin.ui;

import android.os.RemoteException;
import android.text.TextUtils;

import com.renlelia.qixin.providers.LocalContactStore;
import com.renlelia.qixin.service.ContactPerson;
import com.renlelia.qixin.ui.listener.InvitePeopleListener;

import java.util.List;

class RecommendInviteListener extends InvitePeopleListener {
    final RecommendFriendActivity activity;

    RecommendInviteListener(RecommendFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetUsersWithAuthKey(List<ContactPerson> users) throws RemoteException {
        // A null or empty list does nothing and starts no task.
        if (users != null && !users.isEmpty()){
            for (ContactPerson contact : users){
                // Users with a user id get a JID of userId@serviceName and relationship 1 stored
                // against their phone number; users without an id skip both.
                if (!TextUtils.isEmpty(contact.getUserId())){
                    LocalContactStore.getInstance(activity)
                            .setJidByPhoneNum(
                                    contact.getAuthPhone(),
                                    contact.getUserId()
                                            + "@"
                                            + RecommendFriendActivity.coreService
                                            .getXmppConnection().getServiceName());
                    LocalContactStore.getInstance(activity).setRelationship(
                            contact.getAuthPhone(), 1);
                }
                // Checked is 1 for registered users and 0 otherwise. selectedNumbers is not
                // cleared here, so numbers from earlier calls stay in it.
                LocalContactStore.getInstance(activity).setChecked(
                        contact.getAuthPhone(),
                        contact.getIsRegistered() ? 1 : 0);
                activity.selectedNumbers.add(contact.getAuthPhone());
            }
            // All collected numbers are handed to the task at once after the loop.
            new AddNotQiXinUserTask(activity).execute(activity.selectedNumbers);
        }
    }
}
