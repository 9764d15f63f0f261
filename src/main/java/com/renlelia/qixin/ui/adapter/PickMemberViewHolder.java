/*
 * Caches one search row's views in the row's tag, together with the adapter that created the
 * holder and the jid of the contact the row is currently bound to.
 */
package com.renlelia.qixin.ui.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

import com.renlelia.qixin.ui.widget.CircleImageView;

public class PickMemberViewHolder {
	final PickMemberSearchAdapter adapter;
    public CircleImageView avatar;
    public TextView nameText;
    public TextView markText;
    public TextView queryFromText;
    public CheckBox checkBox;
    public String jid;

    public PickMemberViewHolder(PickMemberSearchAdapter adapter) {
        this.adapter = adapter;
    }
}
