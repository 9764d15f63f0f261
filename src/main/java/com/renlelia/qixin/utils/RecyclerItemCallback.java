package com.renlelia.qixin.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Receives the item taps and long presses RecyclerItemGestureListener detects.
 */
interface RecyclerItemCallback {
    boolean onItemClick(RecyclerView parent, View view, int position, long id);

    boolean onItemLongClick(RecyclerView parent, View view, int position, long id);
}
