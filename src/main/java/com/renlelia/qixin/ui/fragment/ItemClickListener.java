/*
 * Callback for a click on the item at a position inside a parent ViewGroup.
 */
package com.renlelia.qixin.ui.fragment;

import android.view.View;
import android.view.ViewGroup;

public interface ItemClickListener {
    void onItemClick(ViewGroup parent, View view, int position, long id);
}
