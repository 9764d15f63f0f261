package com.renlelia.qixin.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.xyjt.R;

/**
 * Looks up the row's views once per inflation. The ids must exist in contact_item, or these fields
 * stay null and binding throws.
 */
public class FriendRecylerAdapter$ViewHolder extends RecyclerView.ViewHolder {
    public TextView nameView;
    public CircleImageView avatarView;
    public ImageView newMsgIcon;

    public FriendRecylerAdapter$ViewHolder(View v) {
        super(v);
        nameView = (TextView) v.findViewById(R.id.name);
        avatarView = (CircleImageView) v.findViewById(R.id.avatarView);
        newMsgIcon = (ImageView) v.findViewById(R.id.new_msg_icon);
    }
}
