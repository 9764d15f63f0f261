package com.renlelia.qixin.service.aidl;

import com.renlelia.qixin.service.Contact;
import com.renlelia.qixin.service.ContactPerson;
import com.renlelia.qixin.service.PickList;
import com.renlelia.qixin.service.Promotion;

/**
 * Contacts: presence, invitations, user lookups and the pick list.
 */
interface IContactManager {
    void updateMyStatus(int status);
    void addPresenceListener(IPresenceListener listener);
    void removePresenceListener(IPresenceListener listener);
    void addHeadImgListener(IHeadImgListener listener);
    void removeHeadImgListener(IHeadImgListener listener);
    void addContactFieldListener(IContactFieldListener listener);
    void removeContactFieldListener(IContactFieldListener listener);
    void addInvitePeopleListener(IInvitePeopleListener listener);
    void removeInvitePeopleListener(IInvitePeopleListener listener);
    void addUserStatusChanged(IUserInfoListener listener);
    void removeUserStatusChanged(IUserInfoListener listener);
    void addMsgInviteUserListener(IMsgInviteUserListener listener);
    void removeMsgInviteUserListener(IMsgInviteUserListener listener);
    void addMsgRemoveUserListener(IMsgRemoveUserListener listener);
    void removeMsgRemoveUserListener(IMsgRemoveUserListener listener);
    void subscribeSingleContactStatus(String jid, int mode);
    void subscribeMultipleContactStatus(in List<String> jids, int mode);
    void subscribeAllGroups();
    PickList getPickList();
    void isAuthKeyRegistered(in List<ContactPerson> list);
    void sendInviteRequest(in List<ContactPerson> list);
    void getUsersWithAuthKey(in List<ContactPerson> list);
    void queryUserBaseInfo(String userKey, int startIndex, int maxNumber);
    void getUsersWithPhoneNum(in List<String> list);
    List<Promotion> getPromotionItem(int startIndex, int maxNumber);
    void getSingleContactStatus(String jid);
    void getMultipleContactStatus(String jids);
    Contact getContactFromDb(String jid);
    Contact getSimpleContactFromDb(String jid);
    void updateStatusTime(String jid);
    void unSubscribe(String jid);
}
