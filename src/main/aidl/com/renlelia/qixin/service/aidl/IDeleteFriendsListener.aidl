package com.renlelia.qixin.service.aidl;

/**
 * Told when friends are deleted, by the user or by the other side.
 */
interface IDeleteFriendsListener {
    void onDoDeleteFriendMsg(in List<String> list);
    void onReceivedDeleteFriend(String personId);
}
