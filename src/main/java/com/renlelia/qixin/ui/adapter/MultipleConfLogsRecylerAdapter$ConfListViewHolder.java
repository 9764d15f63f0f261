package com.renlelia.qixin.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlelia.qixin.model.session.message.SingleSessionItem;
import com.renlelia.xyjt.R;

/**
 * Conference row of the conference tab. Binds like the phone tab's row, but its join button
 * searches the ConferenceFragment's conferences.
 */
public class MultipleConfLogsRecylerAdapter$ConfListViewHolder extends MultipleCallLogsRecylerAdapter.ConfListViewHolder {

    protected MultipleConfLogsRecylerAdapter$ConfListViewHolder(View itemView) {
        super(itemView);
    }

    public static MultipleConfLogsRecylerAdapter$ConfListViewHolder create(ViewGroup parent) {
        View converView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.conference_section_list_item, parent, false);
        return new MultipleConfLogsRecylerAdapter$ConfListViewHolder(converView);
    }

    @Override
    public void bind(SingleSessionItem item, int position) {
        super.bind(item, position);
        // Replaces the phone tab's join listener; a row click still forwards to the button.
        joinButton.setOnClickListener(new MultipleConfLogsRecylerAdapter$ConfListViewHolder$1(this, item.getConfId()));
    }
}
