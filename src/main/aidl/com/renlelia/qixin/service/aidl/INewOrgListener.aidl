package com.renlelia.qixin.service.aidl;

/**
 * Told about team (tenement) and organisation events.
 */
interface INewOrgListener {
    void onReceiveOrgRemove(String orgId, String orgName, String removeUserId, String opUserId, String op);
    void onReceiveOrgCancel(String orgId, String deleteCount);
    void onAcceptOrgInviteSuccess(String orgId, String orgName, String count);
    void onAcceptOrgInviteFailed(String errorString);
    void onRefuseOrgInviteSuccess(String orgId, String orgName, String count);
    void onRefuseOrgInviteFailed(String errorString);
    void onCreateTenement(String tid, String tName);
    void onCreateFailure();
    void onDoCreateTenement(String tid);
    void onMsgCreateTenement(String tid, String tName, String boss);
    void onDeleteTenement(String tid);
    void onDeleteTenementFailure(String errorString);
    void onExitTenement();
    void onExitTenementFailure(String errorString);
    void onUpdateTenement(String id, String name, String count);
    void onAsAdmin(String userId);
    void onLoseAdmin(String userId);
    void onUserExitTenement(String tid, String userId);
    void onOrgUpdated();
}
