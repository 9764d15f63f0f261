/*
 * Caches a vcard row's name, title and avatar views and the jid bound to it, so
 * VcardAdapter.getView can rebind recycled rows. The owning adapter is kept in a final field.
 */
package com.renlelia.qixin.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.renlelia.qixin.ui.widget.CircleImageView;

public class VcardViewHolder {
    public TextView nameText;
    public TextView markText;
    public View rootView;
    public String jid;
    public CircleImageView headImage;
    final VcardAdapter adapter;

    public VcardViewHolder(VcardAdapter adapter) {
        this.adapter = adapter;
    }

}
