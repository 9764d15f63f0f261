package com.renlelia.qixin.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlelia.qixin.model.session.message.ServiceSessionItem;
import com.renlelia.xyjt.R;

/**
 * Divider row that shows no item data. Type 2 items must still be ServiceSessionItem instances,
 * because the bridge method casts the item before bind runs.
 */
public class MultipleCallLogsRecylerAdapter$DividerViewHolder
        extends MultipleCallLogsRecylerAdapter$BaseCallLogViewHolder<ServiceSessionItem> {

    public MultipleCallLogsRecylerAdapter$DividerViewHolder(View itemView) {
        super(itemView);
    }

    public static MultipleCallLogsRecylerAdapter$DividerViewHolder create(ViewGroup parent) {
        View converView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.conference_divider_item, parent, false);
        return new MultipleCallLogsRecylerAdapter$DividerViewHolder(converView);
    }

    @Override
    public void unbind() {
        setItemClickListener(null);
    }

    @Override
    public void bind(ServiceSessionItem item, int position) {
        // The listener is set only so that the row is registered as clickable. It never acts on a
        // click.
        setItemClickListener(new MultipleCallLogsRecylerAdapter$DividerViewHolder$1(this));
    }
}
