package com.renlelia.qixin.ui.adapter;

import android.content.Intent;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;

import com.renlelia.qixin.service.ConferenceManager;
import com.renlelia.qixin.ui.CallDetailsActivity;

/**
 * Click on a call history row itself, as opposed to its info button.
 */
class MultipleCallLogsRecylerAdapter$CallHistoryViewHolder$3 implements OnTreeItemClickListener {
    final MultipleCallLogsRecylerAdapter$CallHistoryViewHolder holder;
    final int callLevel;
    final String callName;
    final String callNum;
    final String callJid;
    final String groupId;
    final int callType;

    MultipleCallLogsRecylerAdapter$CallHistoryViewHolder$3(MultipleCallLogsRecylerAdapter$CallHistoryViewHolder holder, int callLevel, String callName, String callNum, String callJid, String groupId, int callType) {
        this.holder = holder;
        this.callLevel = callLevel;
        this.callName = callName;
        this.callNum = callNum;
        this.callJid = callJid;
        this.groupId = groupId;
        this.callType = callType;
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, int position, long id) {
        if (this.callLevel == 0) {
            try {
                // Details open only when no SIP call is in progress and isBackFromConf is false.
                // Otherwise the click does nothing.
                if (!MultipleCallLogsRecylerAdapter.coreService.getSipPhoneManager().isCalling() && !ConferenceManager.isBackFromConf) {
                    Intent intent = new Intent(MultipleCallLogsRecylerAdapter.activity, CallDetailsActivity.class);
                    intent.putExtra("callName", this.callName);
                    intent.putExtra("callNum", this.callNum);
                    intent.putExtra("callJid", this.callJid);
                    intent.putExtra("groupId", this.groupId);
                    intent.putExtra("callType", this.callType);
                    MultipleCallLogsRecylerAdapter.activity.startActivity(intent);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            // For conference rows, groupId is the conference id bound from item.getJid().
            this.holder.openConference(this.groupId);
        }
    }
}
