package com.renlelia.qixin.service.aidl;

/**
 * Callbacks of IFriendManager: results of the user's own friend requests
 * and friend events pushed by the server.
 */
interface IAddFriendsListener {
    void onAddFriendSuccess(in List<String> jids);
    void onCancelApplyFriendSuccess();
    void onCancelApplyFriendFailed(String errorString);
    void onAcceptFriendSuccess(String name);
    void onAcceptFriendFailed(String errorString);
    void onRefuseFriendSuccess();
    void onRefuseFriendFailed(String errorString);
    void onDoAddFriendMsg(in List<String> listPerson);
    void onDoCancelApplyMsg(String personId);
    void onDoAcceptFriendMsg(String personId);
    void onDoRefuseFriendMsg(String personId);
    void onReceivedApplyFriend(String personId);
    void onReceivedCancelApplyFriend(String personId);
    void onReceivedAcceptApplyFriend(String personId);
    void onReceivedRefuseApplyFriend(String personId);
}
