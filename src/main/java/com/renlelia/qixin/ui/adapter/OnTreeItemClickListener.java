/*
 * Callback for a click on an item inside a ViewGroup.
 */
package com.renlelia.qixin.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface OnTreeItemClickListener {

    public void onItemClick(ViewGroup parent, View view, int position, long id);
}
