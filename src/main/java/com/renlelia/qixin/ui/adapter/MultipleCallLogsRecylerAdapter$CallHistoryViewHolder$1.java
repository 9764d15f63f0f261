package com.renlelia.qixin.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.ui.InCallActivity;
import com.renlelia.qixin.utils.CallActionUtils;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.PhoneUtils;
import com.renlelia.xyjt.R;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Click on the info button of a call history row.
 */
class MultipleCallLogsRecylerAdapter$CallHistoryViewHolder$1 implements View.OnClickListener {
    final MultipleCallLogsRecylerAdapter$CallHistoryViewHolder holder;
    final int callLevel;
    final String jid;
    final String number;
    final String callName;
    final String confId;

    MultipleCallLogsRecylerAdapter$CallHistoryViewHolder$1(MultipleCallLogsRecylerAdapter$CallHistoryViewHolder holder, int callLevel, String jid, String number, String callName, String confId) {
        this.holder = holder;
        this.callLevel = callLevel;
        this.jid = jid;
        this.number = number;
        this.callName = callName;
        this.confId = confId;
    }

    @Override
    public void onClick(View v) {
        // Level 0 is a single call. Any other level opens the conference stored under confId.
        if (this.callLevel == 0) {
            // No nickname and calling allowed: start the call through the core service. Nickname
            // known: use the in-app call or the GSM dialog. No nickname and calling not allowed:
            // dial the plain number.
            if (TextUtils.isEmpty(VcardHelper.getInstance(MultipleCallLogsRecylerAdapter.activity).getNickName(StringUtils.parseBareAddress(this.jid))) && MultipleCallLogsRecylerAdapter.canCall) {
                CallActionUtils.startCall(MultipleCallLogsRecylerAdapter.activity, MultipleCallLogsRecylerAdapter.coreService, this.number, StringUtils.parseBareAddress(this.jid), this.callName, null);
            } else if (!TextUtils.isEmpty(VcardHelper.getInstance(MultipleCallLogsRecylerAdapter.activity).getNickName(StringUtils.parseBareAddress(this.jid)))) {

                // When offline, the confirm dialog offers the work cell from the vcard and falls
                // back to the logged number when that is empty.
                if (!PhoneUtils.isNetworkConnected(MultipleCallLogsRecylerAdapter.activity)) {
                    String workPhone = VcardHelper.getInstance(MultipleCallLogsRecylerAdapter.activity).getWorkCell(this.jid);
                    CommonDialogs.showConfirmDialog((Context) MultipleCallLogsRecylerAdapter.activity, MultipleCallLogsRecylerAdapter.activity.getResources().getString(R.string.change_gsm_call), TextUtils.isEmpty(workPhone) ? this.number : workPhone);
                } else {
                    Intent intent = new Intent(MultipleCallLogsRecylerAdapter.activity, InCallActivity.class);
                    intent.setAction("make_call_action");
                    intent.putExtra("makecall", this.number);
                    // The extra always_add_callprefix is always true on this path.
                    intent.putExtra("always_add_callprefix", true);
                    intent.putExtra("participant", StringUtils.parseBareAddress(this.jid));
                    intent.putExtra("name", this.callName);
                    MultipleCallLogsRecylerAdapter.activity.startActivity(intent);
                }
            } else{
                PhoneUtils.makeCall(MultipleCallLogsRecylerAdapter.activity, this.number);
            }
        } else {
            // The conference id here is the group id bound from item.getJid().
            this.holder.openConference(this.confId);
        }
    }
}
