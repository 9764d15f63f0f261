/*
 * Callbacks for an adapter item being chosen and for scrolling, with first, visible and total item
 * counts.
 */
package com.renlelia.qixin.ui.widget;

import android.widget.AdapterView;

public interface AdapterSelectionListener {
    void onItemChosen(AdapterView<?> parent, int position);

    void onItemScrolled(AdapterView<?> parent, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount);
}
