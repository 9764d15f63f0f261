package com.renlelia.qixin.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renlelia.qixin.model.session.message.SingleSessionItem;
import com.renlelia.xyjt.R;
import com.umeng.socialize.utils.Log;

/**
 * Row for one conference in the conference section.
 */
public class MultipleCallLogsRecylerAdapter$ConfListViewHolder
        extends MultipleCallLogsRecylerAdapter$BaseCallLogViewHolder<SingleSessionItem> {
    public TextView titleText;
    public TextView statusText;
    public TextView descText;
    public ImageButton joinButton;

    protected MultipleCallLogsRecylerAdapter$ConfListViewHolder(View itemView) {
        super(itemView);
        titleText = (TextView) itemView.findViewById(R.id.conference_title);
        statusText = (TextView) itemView.findViewById(R.id.conference_status);
        descText = (TextView) itemView.findViewById(R.id.conference_desc);
        joinButton = (ImageButton) itemView.findViewById(R.id.conference_button);
    }

    public static MultipleCallLogsRecylerAdapter$ConfListViewHolder create(ViewGroup parent) {
        View converView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.conference_section_list_item, parent, false);
        return new MultipleCallLogsRecylerAdapter$ConfListViewHolder(converView);
    }

    @Override
    public void unbind() {
        setItemClickListener(null);
    }

    @Override
    public void bind(SingleSessionItem item, int position) {
        String name = item.getName();
        // Here rank holds the conference status and title holds the appointment description.
        int confStatus = item.getRank();
        String description = item.getTitle();
        String confId = item.getConfId();

        titleText.setText(name);
        Log.d(MultipleCallLogsRecylerAdapter.TAG, "confStatus: " + confStatus);
        // 0 shows running in red and hides the description. 1 shows appointing in green with the
        // description formatted into conf_appoint_desc. Any other status leaves both views as the
        // previous bind set them.
        if (confStatus == 0) {
            statusText.setTextColor(MultipleCallLogsRecylerAdapter.activity.getResources().getColor(R.color.red));
            statusText.setText(MultipleCallLogsRecylerAdapter.activity.getResources().getString(R.string.conf_running));
            descText.setVisibility(View.GONE);
        } else if (confStatus == 1) {
            statusText.setTextColor(MultipleCallLogsRecylerAdapter.activity.getResources().getColor(R.color.green));
            statusText.setText(MultipleCallLogsRecylerAdapter.activity.getResources().getString(R.string.conf_appointing));
            descText.setVisibility(View.VISIBLE);
            descText.setText(String.format(MultipleCallLogsRecylerAdapter.activity.getResources().getString(R.string.conf_appoint_desc), description));
        }
        // The listener is rebuilt per bind so it captures this row's confId.
        joinButton.setOnClickListener(new MultipleCallLogsRecylerAdapter$ConfListViewHolder$1(this, confId));

        setItemClickListener(new MultipleCallLogsRecylerAdapter$ConfListViewHolder$2(this));
    }
}
