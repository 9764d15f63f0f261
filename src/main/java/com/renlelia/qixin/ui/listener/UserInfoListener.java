/*
 * No-op stub for user status and role changes, each passing the user id and the new value as
 * strings.
 */
package com.renlelia.qixin.ui.listener;

import com.renlelia.qixin.service.aidl.IUserInfoListener;

public class UserInfoListener extends IUserInfoListener.Stub {

    @Override
    public void onUserStatusChanged(String userId, String newStatus) {
    }

    @Override
    public void onUserRoleChanged(String userId, String newRole) {
    }

}
