/*
 * Maps login events onto MainActivity. Login progress and success become onConnectionStatus calls
 * posted to activity.handler, skipped when the handler is null. An authentication failure marks
 * the password as needing change, forces logout and falls back to login.
 */
package com.renlelia.qixin.ui;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.listener.LoginListener;
import com.renlelia.qixin.utils.ConfigUtils;

class LoginStateHandler extends LoginListener {
    final MainActivity activity;

    LoginStateHandler(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void loginingIn(final int reason) {
        if (activity.handler != null) {
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    // The reason is passed as the second argument, with status code 1.
                    activity.onConnectionStatus(true, reason, 1);
                }
            });
        }
    }

    @Override
    public void authFailed() {
        JeLog.d(MainActivity.TAG, "MainActivity finish because of PASSWORD_CHANGE 3!");
        ConfigUtils.setPasswordChangeRequired(activity, true);
        ConfigUtils.setForceLogout(activity, true);
        // Unlike the other callbacks, this runs directly on the calling thread instead of through
        // the handler.
        activity.fallbackToLogin();
    }

    @Override
    public void logined() {
        if (activity.handler != null) {
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    activity.onConnectionStatus(false, 0, 0);
                }
            });
        }
    }
}
