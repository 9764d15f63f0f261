/*
 * Caches a recommend-friend row's name, number and checkbox views so getView skips repeated
 * lookups.
 */
package com.renlelia.qixin.ui;

import android.widget.CheckBox;
import android.widget.TextView;

public class RecommendFriendViewHolder {

    final RecommendFriendAdapter adapter;
    public TextView nameText;
    public TextView numberText;
    public CheckBox checkBox;

    public RecommendFriendViewHolder(RecommendFriendAdapter adapter) {
        this.adapter = adapter;
    }

}
