/*
 * Callback for an item selection in a ViewGroup.
 */
package com.renlelia.qixin.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface OnTreeItemSelectListener {
    public void onItemSelect(ViewGroup parent, View view, int position, long id);
}
