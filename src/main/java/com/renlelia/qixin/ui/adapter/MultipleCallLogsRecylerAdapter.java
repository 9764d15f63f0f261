package com.renlelia.qixin.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.renlelia.qixin.model.contactlist.ContactListModel;
import com.renlelia.qixin.model.session.message.CallLogItem;
import com.renlelia.qixin.model.session.message.GroupSessionItem;
import com.renlelia.qixin.model.session.message.SingleSessionItem;
import com.renlelia.qixin.service.aidl.ICoreService;

import java.util.List;

/**
 * Support multi-type items adapter for recyclerView
 */
public class MultipleCallLogsRecylerAdapter<T extends CallLogItem> extends RecyclerView.Adapter {

    public static final String TAG = MultipleCallLogsRecylerAdapter.class.getSimpleName();
    /**
     * These fields are static, so all instances share them and each constructor call overwrites
     * them. Holders and click listeners always read the values of the adapter built most recently.
     */
    static Context activity;
    static ICoreService coreService;
    static boolean canCall = false;
    static Fragment fragment;
    private ContactListModel dataSource;

    /**
     * The fragment must not be null, because its activity is read right away and is used as the
     * Context for every row.
     */
    public MultipleCallLogsRecylerAdapter(Fragment fragment, ContactListModel dataSource, ICoreService service, boolean isCall){
        MultipleCallLogsRecylerAdapter.fragment = fragment;
        activity = MultipleCallLogsRecylerAdapter.fragment.getActivity();
        this.dataSource = dataSource;
        coreService = service;
        canCall = isCall;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast assumes every holder came from createCallLogViewHolder.
        bindCallLogViewHolder((MultipleCallLogsRecylerAdapter$BaseCallLogViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCallLogViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleViewHolder((MultipleCallLogsRecylerAdapter$BaseCallLogViewHolder) holder);
    }

    public MultipleCallLogsRecylerAdapter$BaseCallLogViewHolder createCallLogViewHolder(ViewGroup parent, int viewType) {
        return MultipleCallLogsRecylerAdapter$BaseCallLogViewHolder.createForType(parent, viewType);
    }

    public void bindCallLogViewHolder(MultipleCallLogsRecylerAdapter$BaseCallLogViewHolder holder, int position) {
        // There is no null check on dataSource here. With no source, getItemCount returns 0, so
        // RecyclerView never asks for a bind.
        CallLogItem item = dataSource.getItem(position);
        holder.bind(item, position);
    }

    public int getItemCount() {
        int count = 0;
        if (dataSource != null) {
            count = dataSource.getCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // A type from the data source must be 1, 2 or 4, the only codes createForType accepts. Any
        // other code throws when a holder is created.
        int type = super.getItemViewType(position);
        if (dataSource != null) {
            type = dataSource.getItemType(position);
        }
        return type;
    }

    public long getItemId(int position) {
        // -1 is RecyclerView.NO_ID. It is returned unless stable ids are enabled and a source
        // exists.
        long id = -1;
        if (hasStableIds() && dataSource != null) {
            id = dataSource.getItemId(position);
        }
        return id;
    }
    public void recycleViewHolder(MultipleCallLogsRecylerAdapter$BaseCallLogViewHolder holder) {
        // unbind drops the row click listener so that a recycled row does not act on its old item.
        super.onViewRecycled(holder);
        holder.unbind();
    }

    /**
     * Swaps in the given list, then empties the list it replaced. Passing the list already in use
     * again clears nothing.
     */
    public void clearConferences(List<SingleSessionItem> conference) {
        List<SingleSessionItem> swapConference = swapConferences(conference);
        if (swapConference != null) {
            swapConference.clear();
        }
    }

    public void clearCallLogs(List<GroupSessionItem> callLog) {
        List<GroupSessionItem> swapCallLog = swapCallLogs(callLog);
        if (swapCallLog != null) {
            swapCallLog.clear();
        }
    }

    // Returns the replaced list, or null when the list did not change.
    private List<SingleSessionItem> swapConferences(List<SingleSessionItem> newCursor) {
        List<SingleSessionItem> curItems = dataSource.getSpecialItems();
        // The same reference means nothing changed. Returning null stops callers from clearing the
        // list that is still in use.
        if (newCursor == curItems) {
            curItems = null;
        } else {
            dataSource.swapSpecialItems(newCursor);
            if (newCursor != null) {
                // The notify is posted to the main looper, so a swap may be requested from any
                // thread. Swapping to null still replaces the list but posts no notify.
                new Handler(Looper.getMainLooper()).post(new MultipleCallLogsRecylerAdapter$1(this));
            }
        }
        return curItems;
    }

    // Returns the replaced list, or null when the list did not change.
    private List<GroupSessionItem> swapCallLogs(List<GroupSessionItem> newCursor) {
        List<GroupSessionItem> curItems = dataSource.getGroupItems();
        if (newCursor == curItems) {
            curItems = null;
        } else {
            dataSource.swapGroupItems(newCursor);
            if (newCursor != null) {
                new Handler(Looper.getMainLooper()).post(new MultipleCallLogsRecylerAdapter$2(this));
            }
        }
        return curItems;
    }
}
