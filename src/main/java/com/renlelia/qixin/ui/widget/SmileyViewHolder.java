/*
 * Caches one cell's ImageView so recycled grid views skip findViewById.
 */
package com.renlelia.qixin.ui.widget;

import android.widget.ImageView;

class SmileyViewHolder {
    final SmileyGridAdapter adapter;
    ImageView image;

    SmileyViewHolder(SmileyGridAdapter adapter){
        this.adapter = adapter;
    }
}
