package com.renlelia.qixin.service.aidl;

import com.renlelia.qixin.service.FriendApply;

/**
 * Friends: add, accept, refuse and delete.
 */
interface IFriendManager {
    void addFriends(in List<String> jids);
    void addNotQiXinUser(in List<String> phoneNumbers);
    void acceptFriend(String jid);
    void refuseFriend(String jid);
    void delFriends(in List<String> jids);
    void checkFriendApply(in List<FriendApply> applies);
    void addAddFriendsListener(IAddFriendsListener listener);
    void removeAddFriendsListener(IAddFriendsListener listener);
    void addDeleteFriendsListener(IDeleteFriendsListener listener);
    void removeDeleteFriendsListener(IDeleteFriendsListener listener);
}
