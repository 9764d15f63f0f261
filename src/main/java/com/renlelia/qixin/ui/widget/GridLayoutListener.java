/*
 * Sizes smiley grid cells after layout: on each layout pass it splits the grid's height evenly
 * among a fixed number of rows and hands that cell height to the page's adapter.
 */
package com.renlelia.qixin.ui.widget;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.GridView;

class GridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SmileyPagerAdapter pager;
    final GridView grid;
    final SmileyGridAdapter adapter;

    GridLayoutListener(SmileyPagerAdapter picker, GridView grid, SmileyGridAdapter adapter){
        this.pager = picker;
        this.grid = grid;
        this.adapter = adapter;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onGlobalLayout() {
        // Skips layout passes where the grid reports no positive column count.
        if (grid.getNumColumns() > 0) {
            int numRows = SmileyParser.SMILEY_ROW_COUNT;
            // Example: a 300 px tall grid with 3 rows gives 100 px per cell, and integer division
            // drops any remainder.
            int columnHeight = grid.getHeight() / numRows;
            adapter.setColumnHeight(columnHeight);
        }
    }
}
