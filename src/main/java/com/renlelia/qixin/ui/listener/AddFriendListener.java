/*
 * No-op base for the friend-request callback interface. Every method has an empty body, so a
 * subclass overrides only the events it needs and the rest are silently ignored. As an AIDL Stub,
 * each instance is a Binder object that the service can call across processes.
 */
package com.renlelia.qixin.ui.listener;

import android.os.RemoteException;

import com.renlelia.qixin.service.aidl.IAddFriendsListener;

import java.util.List;

public class AddFriendListener extends IAddFriendsListener.Stub {

    /**
     * This is the only method here that declares RemoteException, so overrides of the others
     * cannot throw checked exceptions.
     */
    @Override
    public void onAddFriendSuccess(List<String> jids) throws RemoteException {
    }

    @Override
    public void onCancelApplyFriendSuccess() {
    }

    @Override
    public void onCancelApplyFriendFailed(String errorString) {
    }

    @Override
    public void onAcceptFriendSuccess(String name) {
    }

    @Override
    public void onAcceptFriendFailed(String errorString) {
    }

    @Override
    public void onRefuseFriendSuccess() {
    }

    @Override
    public void onRefuseFriendFailed(String errorString) {
    }

    @Override
    public void onDoAddFriendMsg(List<String> listPerson) {

    }

    @Override
    public void onDoCancelApplyMsg(String personId) {

    }

    @Override
    public void onDoAcceptFriendMsg(String personId) {

    }

    @Override
    public void onDoRefuseFriendMsg(String personId) {

    }

    @Override
    public void onReceivedApplyFriend(String personId) {

    }

    @Override
    public void onReceivedCancelApplyFriend(String personId) {

    }

    @Override
    public void onReceivedAcceptApplyFriend(String personId) {

    }

    @Override
    public void onReceivedRefuseApplyFriend(String personId) {

    }
}
