/*
 * Empty Binder stub for invitation callbacks: a password, auth-key registration and lookup
 * results, created and invited users, and a base-info query with its status code. Subclasses
 * override the ones they need.
 */
package com.renlelia.qixin.ui.listener;

import android.os.RemoteException;

import com.renlelia.qixin.service.ContactPerson;
import com.renlelia.qixin.service.SearchContact;
import com.renlelia.qixin.service.aidl.IInvitePeopleListener;

import java.util.List;

/**
 * 提供service访问 更新UI的回调
 */

public class InvitePeopleListener extends IInvitePeopleListener.Stub {
    @Override
    public void setPassword(String password) {

    }

    @Override
    public void onIsAuthKeyRegistered(List<ContactPerson> persons) {

    }

    @Override
    public void onCreateUsers(List<ContactPerson> persons) {

    }

    /**
     * This is the only method here that declares RemoteException, so only its overrides may throw
     * it.
     */
    @Override
    public void onGetUsersWithAuthKey(List<ContactPerson> persons) throws RemoteException {

    }

    @Override
    public void onQueryUserBaseInfo(List<SearchContact> searchContacts, int statusCode) {

    }

    @Override
    public void onInviteUsers(List<ContactPerson> persons) {

    }
}
