package com.renlelia.qixin.ui.adapter;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.renlelia.qixin.model.contactlist.ContactListModel;
import com.renlelia.qixin.model.session.message.CallLogItem;
import com.renlelia.qixin.model.session.message.SingleSessionItem;
import com.renlelia.qixin.service.aidl.ICoreService;

import java.util.List;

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
            return MultipleConfLogsRecylerAdapter$ConfListViewHolder.create(parent);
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
}
