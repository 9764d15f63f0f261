package com.renlelia.qixin.service.aidl;

/**
 * Told when a user is removed from a team.
 */
interface IMsgRemoveUserListener {
    void onRemoveUserMsg(String orgId, String inviteeId, String inviterId);
}
