/*
 * Handles user lookup and search results for InviteFriendActivityQyy. Lookup results follow one of
 * two modes chosen by the activity's contactsLoaded flag: before contacts are loaded they fill
 * userIdList and end in a not-found message (code 4), a profile launch, or the list of IDs (code
 * 1); afterwards they update each phone entry in the local contact store and send code 10. Search
 * results are passed on as code 11, and invite callbacks are ignored.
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
import com.renlelia.qixin.service.SearchContact;
import com.renlelia.qixin.ui.listener.InvitePeopleListener;
import com.renlelia.qixin.utils.ChatHelper;

import java.util.ArrayList;
import java.util.List;

class InviteFriendQyyPeopleListener extends InvitePeopleListener {
    final InviteFriendActivityQyy activity;

    InviteFriendQyyPeopleListener(InviteFriendActivityQyy activity) {
        this.activity = activity;
    }

    @Override
    public void onGetUsersWithAuthKey(List<ContactPerson> users) throws RemoteException {
        if (!activity.contactsLoaded) {
            // Cleared per response.
            activity.userIdList.clear();
            if (users != null && !users.isEmpty()) {
                for (ContactPerson person : users) {
                    Log.d(InviteFriendActivityQyy.TAG, person.toString());
                    // One person without a user ID ends processing of the whole response with a
                    // not-found message, skipping everyone after it.
                    if (TextUtils.isEmpty(person.getUserId())) {
                        Message msg = activity.handler.obtainMessage();
                        msg.what = 4;
                        Bundle b = new Bundle();
                        b.putBoolean("isUserNotFound", true);
                        msg.setData(b);
                        activity.handler.sendMessage(msg);
                        return;
                    }
                    String jid = person.getUserId() + "@" + InviteFriendActivityQyy.coreService.getXmppConnection().getServiceName();
                    // If the JID already has a stored vcard, its profile opens and no code-1
                    // message follows.
                    if (VcardStore.getInstance(activity).hasVcard(jid)) {
                        ChatHelper.startProfileActivity(activity, OfficeVcardActivity.class, jid, InviteFriendActivityQyy.coreService);
                        return;
                    }
                    activity.userIdList.add(person.getUserId());
                    // validated ends up holding the registered flag of the last person added.
                    activity.validated = person.getIsRegistered();
                }

                Message msg = activity.handler.obtainMessage();
                msg.what = 1;
                Bundle b = new Bundle();
                b.putStringArrayList("userIdList", activity.userIdList);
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
                    // Only people with a user ID get a JID and relationship 1; every person still
                    // gets its checked flag.
                    if (!TextUtils.isEmpty(person.getUserId())) {
                        String jid = person.getUserId() + "@" + InviteFriendActivityQyy.coreService.getXmppConnection().getServiceName();
                        LocalContactStore.getInstance(activity).setJidByPhoneNum(person.getAuthPhone(), jid);
                        LocalContactStore.getInstance(activity).setRelationship(person.getAuthPhone(), 1);
                    }
                    LocalContactStore.getInstance(activity).setChecked(person.getAuthPhone(), person.getIsRegistered() ? 1 : 0);
                }
                Message msg = activity.handler.obtainMessage();
                msg.what = 10;
                activity.handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onQueryUserBaseInfo(List<SearchContact> searchList, int errCode) {
        // The cast requires the list to be an ArrayList; any other List type throws
        // ClassCastException here.
        super.onQueryUserBaseInfo(searchList, errCode);
        Message msg = activity.handler.obtainMessage();
        msg.what = 11;
        Bundle b = new Bundle();
        b.putParcelableArrayList("searchList", (ArrayList<SearchContact>) searchList);
        msg.setData(b);
        activity.handler.sendMessage(msg);
    }

    @Override
    public void onInviteUsers(List<ContactPerson> person) {

    }
}
