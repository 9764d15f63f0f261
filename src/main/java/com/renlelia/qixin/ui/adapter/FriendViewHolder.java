/*
 * Keeps one row's name text, round avatar and status icon as public fields, so they can be reused
 * when the row is rebound.
 */
package com.renlelia.qixin.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.renlelia.qixin.ui.widget.CircleImageView;

/**
 * the view holder for FriendAdapter items.
 *
 */
public class FriendViewHolder {

    final FriendAdapter adapter;

    public FriendViewHolder(FriendAdapter adapter) {

        this.adapter = adapter;
    }

    public TextView name;
    public CircleImageView avatar;
    public ImageView statusIcon;
}
