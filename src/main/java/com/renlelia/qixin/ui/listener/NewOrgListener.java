/*
 * Empty Binder stub for organization and tenement events. These cover removal and cancellation,
 * accepting or refusing an invite with success and failure variants, and creating, deleting,
 * exiting and updating a tenement. They also cover gaining or losing admin and a general update.
 * Subclasses override only the events they handle.
 */
package com.renlelia.qixin.ui.listener;

import android.os.RemoteException;

import com.renlelia.qixin.service.aidl.INewOrgListener;

/**
 * 提供service访问 更新UI的回调
 */

public class NewOrgListener extends INewOrgListener.Stub {
    /**
     * Only this method and onAcceptOrgInviteSuccess declare RemoteException; overrides of the
     * others cannot throw checked exceptions.
     */
    @Override
    public void onReceiveOrgRemove(String orgId, String orgName, String removeUserId,
                                   String opUserId, String op) throws RemoteException {
    }

    /**
     * deleteCount arrives as a String, as do the count arguments below, so a subclass must parse
     * any count it uses as a number.
     */
    @Override
    public void onReceiveOrgCancel(String orgId, String deleteCount) {
    }

    @Override
    public void onAcceptOrgInviteSuccess(String orgId, String orgName, String count)
            throws RemoteException {
    }

    @Override
    public void onAcceptOrgInviteFailed(String errorString) {
    }

    @Override
    public void onRefuseOrgInviteSuccess(String orgId, String orgName, String count) {
    }

    @Override
    public void onRefuseOrgInviteFailed(String errorString) {
    }

    @Override
    public void onCreateTenement(String tid, String tName) {
    }

    @Override
    public void onCreateFailure() {
    }

    @Override
    public void onDoCreateTenement(String tid) {
    }

    @Override
    public void onMsgCreateTenement(String tid, String tName, String boss) {
    }

    @Override
    public void onDeleteTenement(String tid) {
    }

    @Override
    public void onDeleteTenementFailure(String errorString) {
    }

    @Override
    public void onExitTenement() {
    }

    @Override
    public void onExitTenementFailure(String errorString) {
    }

    @Override
    public void onUpdateTenement(String id, String name, String count) {
    }

    @Override
    public void onAsAdmin(String userId) {
    }

    @Override
    public void onLoseAdmin(String userId) {
    }

    @Override
    public void onUserExitTenement(String tid, String userId) {
    }

    @Override
    public void onOrgUpdated() {
    }

}
