/*
 * Caches a member cell's avatar, name, delete button and status image. GroupMemberAdapter.getView
 * fills them once and reuses them through the view tag.
 */
package com.renlelia.qixin.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class MemberViewHolder {

    final GroupMemberAdapter adapter;

    MemberViewHolder(GroupMemberAdapter adapter) {

        this.adapter = adapter;
    }

    public ImageView avatar;
    public TextView name;
    public ImageView deleteButton;
    public ImageView statusImage;
}
