/*
 * Caches one history row's avatar and name views in the row's tag, together with the adapter that
 * created the holder.
 */
package com.renlelia.qixin.ui.adapter;

import android.widget.TextView;

import com.renlelia.qixin.ui.widget.CircleImageView;

public class ConfHistoryViewHolder {
    final ConfHistoryAdapter adapter;
    public CircleImageView avatar;
    public TextView nameText;

    public ConfHistoryViewHolder(ConfHistoryAdapter adapter) {
        this.adapter = adapter;
    }
}
