/*
 * Reports an item view moved between positions and supplies a move's target index.
 */
package com.renlelia.qixin.ui.widget;

import android.view.View;

public interface OnItemMoveListener {

    void onItemMoved(View view, int fromPosition, int toPosition);

    int getTargetIndex(int fromPosition);
}
