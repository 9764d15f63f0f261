package com.renlelia.qixin.ui.adapter;

import android.content.Intent;
import android.os.RemoteException;
import android.view.View;
import android.widget.Toast;

import com.renlelia.qixin.service.Conference;
import com.renlelia.qixin.service.ConferenceManager;
import com.renlelia.qixin.ui.ConfOperationActivity;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.fragment.ConferenceFragment;
import com.renlelia.xyjt.R;

/**
 * Join button of a conference row in the conference tab. A running conference opens as view 6
 * when it is the one in progress, otherwise a toast says another one runs; with no call up, the
 * conference opens as view 0.
 */
class MultipleConfLogsRecylerAdapter$ConfListViewHolder$1 implements View.OnClickListener {
    final MultipleConfLogsRecylerAdapter$ConfListViewHolder holder;
    final String confId;

    MultipleConfLogsRecylerAdapter$ConfListViewHolder$1(MultipleConfLogsRecylerAdapter$ConfListViewHolder holder, String confId) {
        this.holder = holder;
        this.confId = confId;
    }

    @Override
    public void onClick(View v) {
        // The adapter was built by a ConferenceFragment; an unknown id does nothing.
        Conference conference = ((ConferenceFragment) MultipleCallLogsRecylerAdapter.fragment).findConference(confId);
        if (conference == null) {
            return;
        }
        try {
            int viewFlag = 0;
            boolean inCall = MultipleCallLogsRecylerAdapter.coreService.getSipPhoneManager().getCurrentCall() != null
                    || ConferenceManager.isBackFromConf;
            if (inCall && conference.getStatus() == 0) {
                String runningId = MultipleCallLogsRecylerAdapter.coreService.getConferenceManager().getConfId();
                if (!conference.getConfId().equals(runningId)
                        && !conference.getConfId().equals(((MainActivity) MultipleCallLogsRecylerAdapter.activity).getConfId())) {
                    Toast.makeText(MultipleCallLogsRecylerAdapter.activity,
                            MultipleCallLogsRecylerAdapter.activity.getResources().getString(R.string.conf_running_tips),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                viewFlag = 6;
            }
            Intent intent = new Intent(MultipleCallLogsRecylerAdapter.activity, ConfOperationActivity.class);
            intent.putExtra("view_flag", viewFlag);
            intent.putExtra("conf_serial", conference.getConfSerial());
            intent.putExtra("conf_id", conference.getConfId());
            intent.putExtra("conference", conference);
            intent.putExtra("isFromConfList", true);
            MultipleCallLogsRecylerAdapter.activity.startActivity(intent);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
