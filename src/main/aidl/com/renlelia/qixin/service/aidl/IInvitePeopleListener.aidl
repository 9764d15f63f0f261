package com.renlelia.qixin.service.aidl;

import com.renlelia.qixin.service.ContactPerson;
import com.renlelia.qixin.service.SearchContact;

/**
 * Gets the results of the user lookups and invitations of IContactManager.
 */
interface IInvitePeopleListener {
    void setPassword(String password);
    void onIsAuthKeyRegistered(in List<ContactPerson> persons);
    void onCreateUsers(in List<ContactPerson> persons);
    void onGetUsersWithAuthKey(in List<ContactPerson> persons);
    void onQueryUserBaseInfo(in List<SearchContact> searchContacts, int statusCode);
    void onInviteUsers(in List<ContactPerson> persons);
}
