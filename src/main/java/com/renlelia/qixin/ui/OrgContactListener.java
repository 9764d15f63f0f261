/*
 * Relays organisation-change callbacks to OrgContactActivity. Removals, a user leaving a tenement
 * and general org updates each post message 250 to the activity's uiHandler. A tenement update
 * closes the activity only when it targets the shown tenement and is an active lock.
 */
package com.renlelia.qixin.ui;

import android.os.Message;
import android.text.TextUtils;

import com.renlelia.qixin.ui.listener.NewOrgListener;

class OrgContactListener extends NewOrgListener {
    final OrgContactActivity activity;

    OrgContactListener(OrgContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveOrgRemove(String tenementId, String moveId,
            String departmentId, String userJid, String fullName) {
                // Every argument is ignored, and any removal posts the same code 250 as the other
                // org callbacks.
                Message msg = activity.uiHandler.obtainMessage();
                msg.what = 250;
                msg.sendToTarget();
            }

    @Override
    public void onUserExitTenement(String tenementId, String tenementJid) {
            Message msg = activity.uiHandler.obtainMessage();
            msg.what = 250;
            msg.sendToTarget();
    }

    @Override
    public void onUpdateTenement(String jid, String operateType,
            String updateType) {

        // Only the activity's own tenement counts; jid is checked for empty first, but updateType
        // and operateType must be non-null once it matches.
        if (!TextUtils.isEmpty(jid) && jid.equals(activity.tenementId)) {
            if (updateType.equals("lock")) {
                if (operateType.equals("active")) {
                    activity.finish();
                }
            }
        }
    }

    @Override
    public void onOrgUpdated() {
        Message msg = activity.uiHandler.obtainMessage();
        msg.what = 250;
        msg.sendToTarget();
    }
}
