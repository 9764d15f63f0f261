/*
 * Caches the six child views of one conference member row, so a recycled row can be rebound
 * without new findViewById calls.
 */
package com.renlelia.qixin.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.renlelia.qixin.ui.widget.CircleImageView;

class ConfMemberViewHolder2 {
    public CircleImageView avatar;
    public TextView nameText;
    public TextView phoneText;
    public TextView statusText;
    public TextView errorText;
    public ImageView speakButton;
}
