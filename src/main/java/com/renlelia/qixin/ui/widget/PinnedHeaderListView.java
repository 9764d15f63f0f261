/*
 * Draws a pinned header view over the rows of a ListView. The header is not added as a child: this
 * list measures it in onMeasure and places it in onLayout itself. configureHeaderView asks the
 * adapter, which must implement OnItemMoveListener, for a target index and sets the header's
 * offset, alpha and visibility from it. dispatchDraw then paints the header over the rows while
 * headerVisible is set. onLayout runs configureHeaderView with the first visible position.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renlelia.qixin.model.utils.log.LogWrapper;
import com.renlelia.qixin.service.JeLog;

public class PinnedHeaderListView extends ListView {
    private static final String TAG = PinnedHeaderListView.class.getSimpleName();
    private View headerView;
    private int headerWidth;
    private int headerHeight;
    /**
     * When true, configureHeaderView hides the header whatever the adapter reports.
     */
    private boolean headerAlwaysGone;

    /**
     * The same adapter given to setAdapter, kept under its OnItemMoveListener type for
     * configureHeaderView.
     */
    private OnItemMoveListener adapter;
    private boolean headerVisible;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        headerView = view;

        if (headerView != null) {
            // Sets the fading edge length to zero once a header is set; clearing the header with
            // null does not restore it.
            setFadingEdgeLength(0);
        }

        // Triggers onMeasure and onLayout so the new header gets measured and positioned.
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);

        // Throws ClassCastException if the adapter does not implement OnItemMoveListener, after
        // super.setAdapter has already installed it.
        this.adapter = (OnItemMoveListener) adapter;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // The header is not a child, so nothing else measures it; it gets the list's own
            // measure specs.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (headerView != null) {
            headerView.layout(0, 0, headerWidth, headerHeight);
            // Re-checks the header against the first visible row after every layout pass.
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    public void setHeaderViewAlwaysGone(boolean isAlwaysGone) {
        headerAlwaysGone = isAlwaysGone;
        if (isAlwaysGone) {
            headerVisible = false;
        }
        invalidate();
    }

    public void configureHeaderView(int position) {
        if (headerView == null) {
            return;
        }
        if (headerAlwaysGone) {
            headerVisible = false;
            return;
        }
        // A target index of 0 hides the header, 1 pins it fully at the top, and 2 lets the first
        // row push it up. Any other value leaves headerVisible as it was.
        switch (adapter.getTargetIndex(position)) {
            case 0:
                headerVisible = false;
                break;
            case 1:
                int alpha = 255;
                adapter.onItemMoved(headerView, position, alpha);
                if (headerView.getTop() != 0) {
                    headerView.layout(0, 0, headerWidth, headerHeight);
                }
                headerVisible = true;
                break;
            case 2:
                //alway move up
                int state = 0;
                // state is the header's top offset and stays 0 while the first row's bottom
                // reaches at least the header height.
                alpha = 255;
                View firstView = getChildAt(0);
                if (firstView == null) {
                    JeLog.v("PinnedHeaderListView", "firstView is null");
                    // With no rows shown, the header's offset and visibility are left unchanged.
                    break;
                }
                int bottom = firstView.getBottom();
                int height = headerView.getHeight();
                // Example: header height 60 and first row bottom 40 give state -20, so the header
                // sits 20px above the top, and alpha 255*40/60 = 170.
                if (bottom < height) {
                    state = bottom - height;
                    alpha = 255 * (height + state) / height;
                }
                adapter.onItemMoved(headerView, position, alpha);
                // The header is laid out again only when its offset changed.
                if (headerView.getTop() != state) {
                    headerView.layout(0, state, headerWidth, headerHeight + state);
                }
                headerVisible = true;
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
            if (headerVisible) {
                // Drawn after the rows so the header covers them.
                drawChild(canvas, headerView, getDrawingTime());
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            LogWrapper.error(TAG, "dispatchDraw appear exception and handled it: ", e);
        }
    }
}
