/*
 * Hangs up the in-call screen's call on every user status change, whatever the user or new status;
 * the new status is only logged.
 */
package com.renlelia.qixin.ui;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.listener.UserInfoListener;

class UserStatusListener extends UserInfoListener {
    final InCallActivity activity;

    UserStatusListener(InCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUserStatusChanged(String userId, String newStatus) {
        JeLog.d(activity.logTag, "user status changed hangupCall newStatus " + newStatus);
        activity.hangupCall();
    }
}
