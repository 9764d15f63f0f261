/*
 * Holds the JID, avatar, name text and checkbox of one row in the recent-contact picking list,
 * together with the fragment that owns it.
 */
package com.renlelia.qixin.ui.pickmember;

import android.widget.CheckBox;
import android.widget.TextView;

import com.renlelia.qixin.ui.widget.CircleImageView;

class PickRecentViewHolder {

    final PickRecentContactFragment fragment;

    PickRecentViewHolder(PickRecentContactFragment fragment) {
        this.fragment = fragment;
    }

    public String jid;

    public CircleImageView avatar;

    public TextView nameText;

    public CheckBox checkBox;
}
