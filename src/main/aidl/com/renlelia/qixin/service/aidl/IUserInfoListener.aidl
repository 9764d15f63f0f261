package com.renlelia.qixin.service.aidl;

/**
 * Told when a user's status or role changes.
 */
interface IUserInfoListener {
    void onUserStatusChanged(String userId, String newStatus);
    void onUserRoleChanged(String userId, String newRole);
}
