package com.renlelia.qixin.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.renlelia.qixin.model.contactlist.ContactHeaderListModel;
import com.renlelia.qixin.model.session.entry.ContactListItem;
import com.renlelia.qixin.model.session.entry.GroupListItem;
import com.renlelia.qixin.model.session.entry.SectionListItem;
import com.renlelia.qixin.model.session.entry.SessionListItem;

import java.util.List;

/**
 * Adapter for a mixed contact list backed by ContactHeaderListModel. The model decides each row's
 * view type, and that type picks the holder subclass. T is not checked; each item is cast when it
 * is bound.
 */
public class MultipleContactRecylerAdapter<T extends SessionListItem> extends RecyclerView.Adapter<MultipleContactRecylerAdapter$BaseContactViewHolder> {
    private Context context;
    private OnTreeItemSelectListener itemClickListener;

    ContactHeaderListModel dataModel;


    public MultipleContactRecylerAdapter(Context context, ContactHeaderListModel dataModel,@Nullable OnTreeItemSelectListener itemClickListener) {
        this.context = context;
        this.dataModel = dataModel;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public MultipleContactRecylerAdapter$BaseContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createContactViewHolder(parent, viewType);
    }

    public MultipleContactRecylerAdapter$BaseContactViewHolder createContactViewHolder(ViewGroup parent, int viewType) {
        return MultipleContactRecylerAdapter$BaseContactViewHolder.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MultipleContactRecylerAdapter$BaseContactViewHolder holder, int position) {
        bindContactViewHolder(holder, position);
    }

    public void bindContactViewHolder(MultipleContactRecylerAdapter$BaseContactViewHolder holder, int position) {
        // The cast to T is unchecked. The holder's own bind casts the item to its declared class,
        // so an item whose class doesn't match its view type throws ClassCastException there.
        holder.bind((T) dataModel.getItem(position), position);
    }


    @Override
    public int getItemCount() {
        // With no model the list is simply empty.
        return dataModel != null ? dataModel.getCount() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The model's getItemCount(position) result is used as the view type. It must be 1, 2, 4,
        // 8 or 16, or createViewHolder throws.
        return dataModel != null ? dataModel.getItemCount(position) : super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the model only when stable ids are enabled.
        return hasStableIds() && dataModel != null
                ? dataModel.getItemId(position)
                : RecyclerView.NO_ID;
    }

    @Override
    public void onViewRecycled(MultipleContactRecylerAdapter$BaseContactViewHolder holder) {
       recycleViewHolder((MultipleContactRecylerAdapter$BaseContactViewHolder)holder);
    }

    public void recycleViewHolder(MultipleContactRecylerAdapter$BaseContactViewHolder holder) {
        // Runs the framework's recycle step first, then lets the holder release its image and
        // click listener.
        super.onViewRecycled(holder);
        holder.recycle();
    }

    public void addContact(final SectionListItem list) {
        // The model change and the refresh are both posted to the main thread, so this can be
        // called off the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dataModel.setCustomerServiceItem(list);
                MultipleContactRecylerAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Swaps in the new list, then empties the old one in place. Callers must not keep using the
     * old list.
     */
    public void clearTenements(List<ContactListItem> list) {
        List<ContactListItem> oldList = replaceTenements(list);
        if (oldList != null) {
            oldList.clear();
        }
    }

    public void clearFriends(List<GroupListItem> list) {
        List<GroupListItem> oldList = replaceFriends(list);
        if (oldList != null) {
            oldList.clear();
        }
    }

    private List<ContactListItem> replaceTenements(List<ContactListItem> list) {
        List<ContactListItem> oldList = dataModel.getRecentItems();
        // If the same instance is passed again, nothing changes and null is returned, so the
        // caller never clears the list it just handed in.
        if (list == oldList) {
            return null;
        }
        dataModel.setRecentItems(list);
        // A null list is stored in the model too; the refresh is posted either way.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MultipleContactRecylerAdapter.this.notifyDataSetChanged();
            }
        });
        return oldList;
    }

    private List<GroupListItem> replaceFriends(List<GroupListItem> list) {
        List<GroupListItem> oldList = dataModel.getPublicItems();
        if (list == oldList) {
            return null;
        }
        dataModel.setPublicItems(list);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MultipleContactRecylerAdapter.this.notifyDataSetChanged();
            }
        });
        return oldList;
    }


}
