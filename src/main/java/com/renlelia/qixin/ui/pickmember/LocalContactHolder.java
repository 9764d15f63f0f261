/*
 * View holder for a local-contact list row: it caches the row's checkbox, text, avatar and icon
 * views and the contact jid, and keeps a reference to the owning fragment.
 */
package com.renlelia.qixin.ui.pickmember;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelia.qixin.ui.widget.CircleImageView;

class LocalContactHolder {

    public CheckBox checkBox;
    public String jid;
    public TextView nameView;
    public TextView subtitleView;
    public CircleImageView avatarView;
    public ImageView iconView;

    final PickLocalContactFragment fragment;

    LocalContactHolder(PickLocalContactFragment fragment){
        this.fragment = fragment;
    }

}
