package com.renlelia.qixin.service.aidl;

/**
 * Told when a user is invited into a team.
 */
interface IMsgInviteUserListener {
    void onInviteUserMsg(String orgId, String inviteeId, String inviterId);
}
