/*
 * Ends the current call on the in-call screen as soon as any user-removed message arrives,
 * whatever the group or users named in it.
 */
package com.renlelia.qixin.ui;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.listener.MsgRemoveUserListener;

class UserRemovedListener extends MsgRemoveUserListener {
    final InCallActivity activity;

    UserRemovedListener(InCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRemoveUserMsg(String removerUserId, String groupId,
            String removedUserId) {
        JeLog.d(activity.logTag, "user was removed ");
        activity.hangupCall();
    }

}
