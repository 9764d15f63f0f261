/*
 * Caches the name, avatar and title views of a contact row, so bindView can reuse them through the
 * view tag instead of looking them up again.
 */
package com.renlelia.qixin.ui.adapter;

import android.widget.TextView;

import com.renlelia.qixin.ui.widget.CircleImageView;

public class ContactViewHolder4 {

    final ContactListAdapter adapter;

    public ContactViewHolder4(ContactListAdapter adapter) {

        this.adapter = adapter;
    }

    public TextView name;
    public CircleImageView avatar;
    public TextView title;
}
