package com.renlelia.qixin.ui.adapter;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.renlelia.qixin.model.contactlist.ContactListModel;
import com.renlelia.qixin.model.session.message.CallLogItem;
import com.renlelia.qixin.model.session.message.SingleSessionItem;
import com.renlelia.qixin.service.aidl.ICoreService;

import java.util.List;
import android.view.LayoutInflater;
import android.view.View;
import com.renlelia.xyjt.R;
import android.content.Intent;
import android.os.RemoteException;
import android.widget.Toast;
import com.renlelia.qixin.service.Conference;
import com.renlelia.qixin.service.ConferenceManager;
import com.renlelia.qixin.ui.ConfOperationActivity;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.fragment.ConferenceFragment;

/**
 * Conference tab list: the conferences (type 1) above the call history (type 4), as in
 * MultipleCallLogsRecylerAdapter (clearCallLogs is inherited). Only the conference rows differ: their join button looks the
 * conference up in the ConferenceFragment that built this adapter.
 */
public class MultipleConfLogsRecylerAdapter<T extends CallLogItem> extends MultipleCallLogsRecylerAdapter<T> {

    public MultipleConfLogsRecylerAdapter(Fragment fragment, ContactListModel dataSource, ICoreService service, boolean isCall) {
        super(fragment, dataSource, service, isCall);
    }

    @Override
    public MultipleCallLogsRecylerAdapter.BaseCallLogViewHolder createCallLogViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return ConfListViewHolder.create(parent);
        }
        return super.createCallLogViewHolder(parent, viewType);
    }

    /**
     * Swaps in the conference list from the loader and empties the one it replaces; null drops the
     * conferences.
     */
    public void clearConfLogs(List<SingleSessionItem> confLogs) {
        clearConferences(confLogs);
    }

    /**
     * Conference row of the conference tab. Binds like the phone tab's row, but its join button
     * searches the ConferenceFragment's conferences.
     */
    public static class ConfListViewHolder extends MultipleCallLogsRecylerAdapter.ConfListViewHolder {

        protected ConfListViewHolder(View itemView) {
            super(itemView);
        }

        public static ConfListViewHolder create(ViewGroup parent) {
            View converView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.conference_section_list_item, parent, false);
            return new ConfListViewHolder(converView);
        }

        @Override
        public void bind(SingleSessionItem item, int position) {
            super.bind(item, position);
            // Replaces the phone tab's join listener; a row click still forwards to the button.
            joinButton.setOnClickListener(new ConfTabJoinClick(this, item.getConfId()));
        }

        /**
         * Join button of a conference row in the conference tab. A running conference opens as view 6
         * when it is the one in progress, otherwise a toast says another one runs; with no call up, the
         * conference opens as view 0.
         */
        static class ConfTabJoinClick implements View.OnClickListener {
            final ConfListViewHolder holder;
            final String confId;

            ConfTabJoinClick(ConfListViewHolder holder, String confId) {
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
    }
}
