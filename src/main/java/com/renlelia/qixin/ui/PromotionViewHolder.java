/*
 * Caches the icon, title and action button of one inflated promotion row, so PromotionAdapter can
 * rebind the row without calling findViewById again.
 */
package com.renlelia.qixin.ui;

import android.widget.ImageButton;
import android.widget.TextView;

import com.renlelia.qixin.ui.widget.CircleImageView;

public class PromotionViewHolder {
    public CircleImageView icon;
    public TextView title;
    public ImageButton actionButton;
    final PromotionAdapter adapter;

    public PromotionViewHolder(PromotionAdapter adapter) {
        this.adapter = adapter;
    }
}
