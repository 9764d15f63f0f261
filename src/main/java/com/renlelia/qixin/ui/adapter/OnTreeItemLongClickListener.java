/*
 * Callback for a long click on a ViewGroup item.
 */
package com.renlelia.qixin.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface OnTreeItemLongClickListener {
    public void onItemLongClick(ViewGroup parent, View view, int position, long id);
}
