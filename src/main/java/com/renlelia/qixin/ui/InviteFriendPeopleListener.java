/*
 * Handles user lookup results for InviteFriendActivity in one of two modes chosen by its
 * showingLocalContacts flag. In search mode it rebuilds the activity's userIds list and then
 * reports "user not found" (code 4), opens the profile of a user whose vcard is already stored, or
 * sends the collected IDs to the handler (code 1). In local-contacts mode it writes each result's
 * JID, relationship and registered flag into the local contact store and then sends code 10.
 */
package com.renlelia.qixin.ui;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.renlelia.qixin.providers.LocalContactStore;
import com.renlelia.qixin.providers.VcardStore;
import com.renlelia.qixin.service.ContactPerson;
import com.renlelia.qixin.ui.listener.InvitePeopleListener;
import com.renlelia.qixin.utils.ChatHelper;

import java.util.List;

class InviteFriendPeopleListener extends InvitePeopleListener {
    final InviteFriendActivity activity;

    InviteFriendPeopleListener(InviteFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetUsersWithAuthKey(List<ContactPerson> users) throws RemoteException {
        if (!activity.showingLocalContacts) {
            // The list is shared with the activity and emptied on every response, so IDs from an
            // earlier search never carry over.
            activity.userIds.clear();
            if (users != null && !users.isEmpty()) {
                for (ContactPerson person : users) {
                    Log.d(InviteFriendActivity.TAG, person.toString());
                    // One person without a user ID ends the whole response; IDs already added stay
                    // in userIds but no code-1 message is sent.
                    if (TextUtils.isEmpty(person.getUserId())) {
                        Message msg = activity.handler.obtainMessage();
                        msg.what = 4;
                        Bundle b = new Bundle();
                        b.putBoolean("isUserNotFound", true);
                        msg.setData(b);
                        activity.handler.sendMessage(msg);
                        return;
                    }
                    String jid = person.getUserId() + "@" + InviteFriendActivity.coreService.getXmppConnection().getServiceName();
                    // If a vcard for this JID is already stored, the profile screen opens instead
                    // and no later person is processed.
                    if (VcardStore.getInstance(activity).hasVcard(jid)) {
                        ChatHelper.startProfileActivity(activity, OfficeVcardActivity.class, jid, InviteFriendActivity.coreService);
                        return;
                    }
                    activity.userIds.add(person.getUserId());
                    // Overwritten per person, so after the loop isLoading holds the registered
                    // flag of the last one.
                    activity.isLoading = person.getIsRegistered();
                }

                Message msg = activity.handler.obtainMessage();
                msg.what = 1;
                Bundle b = new Bundle();
                b.putStringArrayList("userIdList", activity.userIds);
                msg.setData(b);
                activity.handler.sendMessage(msg);
            } else {
                Message msg = activity.handler.obtainMessage();
                msg.what = 4;
                Bundle b = new Bundle();
                b.putBoolean("isUserNotFound", true);
                msg.setData(b);
                activity.handler.sendMessage(msg);
            }
        } else {
            //保存查询到的联系人信息
            if (users != null && !users.isEmpty()) {
                for (ContactPerson person : users) {
                    if (!TextUtils.isEmpty(person.getUserId())) {
                        String jid = person.getUserId() + "@" + InviteFriendActivity.coreService.getXmppConnection().getServiceName();
                        LocalContactStore.getInstance(activity).setJidByPhoneNum(person.getAuthPhone(), jid);
                        LocalContactStore.getInstance(activity).setRelationship(person.getAuthPhone(), 1);
                    }
                    // The checked flag is written for every person, even one without a user ID: 1
                    // when registered, 0 otherwise.
                    LocalContactStore.getInstance(activity).setChecked(person.getAuthPhone(), person.getIsRegistered() ? 1 : 0);
                }
                Message msg = activity.handler.obtainMessage();
                msg.what = 10;
                activity.handler.sendMessage(msg);
            }
        }
    }
}
