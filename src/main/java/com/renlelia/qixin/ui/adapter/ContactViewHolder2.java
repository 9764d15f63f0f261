/*
 * Holds the child views of one contact row and the jid bound to it. SectionListAdapter.getView
 * stores it as the row's tag, so a recycled row can be rebound without new findViewById calls.
 */
package com.renlelia.qixin.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlelia.qixin.ui.widget.CircleImageView;

public class ContactViewHolder2 {

    public TextView headerText;
    public TextView nameText;
    public TextView markText;
    public RelativeLayout headerParent;
    public ImageView qixinImage;
    public ImageView callImage;
    public View rootView;
    public String jid;
    public CircleImageView headImage;
    final SectionListAdapter adapter;

    public ContactViewHolder2(SectionListAdapter adapter) {
        this.adapter = adapter;
    }

}
