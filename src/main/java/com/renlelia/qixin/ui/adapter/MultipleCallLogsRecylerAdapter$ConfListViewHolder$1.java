package com.renlelia.qixin.ui.adapter;

import android.content.Intent;
import android.os.RemoteException;
import android.view.View;
import android.widget.Toast;

import com.renlelia.qixin.service.Conference;
import com.renlelia.qixin.service.ConferenceManager;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.ConfOperationActivity;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.fragment.PhoneFragment;
import com.renlelia.xyjt.R;

/**
 * Click on the join button of a conference row.
 */
class MultipleCallLogsRecylerAdapter$ConfListViewHolder$1 implements View.OnClickListener {
    final MultipleCallLogsRecylerAdapter$ConfListViewHolder holder;
    final String confId;

    MultipleCallLogsRecylerAdapter$ConfListViewHolder$1(MultipleCallLogsRecylerAdapter$ConfListViewHolder holder, String confId) {
        this.holder = holder;
        this.confId = confId;
    }

    @Override
    public void onClick(View v) {
        // The fragment must be a PhoneFragment, or the cast throws. An unknown conference id makes
        // the click do nothing.
        Conference conference = ((PhoneFragment) MultipleCallLogsRecylerAdapter.fragment).findConference(this.confId);
        if (conference != null) {
            Intent intent = null;
            try {
                JeLog.d(MultipleCallLogsRecylerAdapter.TAG, "------currentConfId: " + MultipleCallLogsRecylerAdapter.coreService.getConferenceManager().getConfId() + "         mconfCid:  " + conference.getConfId()
                        + "   state: " + conference.getStatus() + "     current conf is null:" + (MultipleCallLogsRecylerAdapter.coreService.getSipPhoneManager().getCurrentCall() == null)
                        + "         isBackFromConf: " + ConferenceManager.isBackFromConf);
                // This applies when a call is current or isBackFromConf is set, and status 0
                // (shown as running) holds. Otherwise the screen opens with view_flag 0.
                if (!(MultipleCallLogsRecylerAdapter.coreService.getSipPhoneManager().getCurrentCall() == null && !ConferenceManager.isBackFromConf) && (conference.getStatus() == 0)) {
                    // When the id matches neither the manager's id nor MainActivity's, only a
                    // toast is shown. Both ids must be non-null and the activity must be a
                    // MainActivity.
                    if (!(MultipleCallLogsRecylerAdapter.coreService.getConferenceManager().getConfId().equals(conference.getConfId())) && (!(((MainActivity) MultipleCallLogsRecylerAdapter.activity).getConfId().equals(conference.getConfId())))) {
                        Toast.makeText(MultipleCallLogsRecylerAdapter.activity, MultipleCallLogsRecylerAdapter.activity.getResources().getString(R.string.conf_running_tips), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        intent = new Intent(MultipleCallLogsRecylerAdapter.activity, ConfOperationActivity.class);
                        intent.putExtra("view_flag", 6);
                        intent.putExtra("conf_serial", conference.getConfSerial());
                        intent.putExtra("conf_id", conference.getConfId());
                        intent.putExtra("conference", conference);
                        intent.putExtra("isFromConfList", true);
                        MultipleCallLogsRecylerAdapter.activity.startActivity(intent);
                    }
                } else {
                    intent = new Intent(MultipleCallLogsRecylerAdapter.activity, ConfOperationActivity.class);
                    intent.putExtra("view_flag", 0);
                    intent.putExtra("conf_serial", conference.getConfSerial());
                    intent.putExtra("conf_id", conference.getConfId());
                    intent.putExtra("conference", conference);
                    intent.putExtra("isFromConfList", true);
                    MultipleCallLogsRecylerAdapter.activity.startActivity(intent);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
