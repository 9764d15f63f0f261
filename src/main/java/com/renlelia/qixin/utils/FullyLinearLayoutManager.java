/*
 * Layout manager that sizes its RecyclerView to fit every adapter item, not only the visible ones.
 * onMeasure measures each item through measureChild, which fills a shared two-slot buffer with
 * width and height including margins, and then adds up those sizes along the scroll direction.
 */
package com.renlelia.qixin.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class FullyLinearLayoutManager extends LinearLayoutManager {
    
    private static final String TAG = FullyLinearLayoutManager.class.getSimpleName();
    
    /**
     * Scratch buffer reused for each item: slot 0 holds the width and slot 1 the height, both
     * including margins.
     */
    private int[] measuredDims = new int[2];
    
    public FullyLinearLayoutManager(Context context) {
        super(context);
    }
    
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int wMode = View.MeasureSpec.getMode(widthSpec);
        int hMode = View.MeasureSpec.getMode(heightSpec);
        int wSize = View.MeasureSpec.getSize(widthSpec);
        int hSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        int childCount = getItemCount();
        for (int i = 0; i < childCount; ++i) {
            measureChild(recycler, i, 
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), 
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), 
                    measuredDims);
            int orientation = getOrientation();
            // Sizes add up along the orientation, and the cross size comes from item 0 alone; for
            // example, a vertical list of items 40, 50 and 60 high whose first item is 200 wide
            // measures 200 by 150.
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                width += measuredDims[0];
                if (i == 0) {
                    height = measuredDims[1];
                }
            } else {
                height += measuredDims[1];
                if (i == 0) {
                    width = measuredDims[0];
                }
            }
        }
        // An EXACTLY spec replaces the summed size; any other mode keeps the sum.
        switch (wMode) {
        case View.MeasureSpec.EXACTLY:
            width = wSize;
            break;

        default:
            break;
        }
        switch (hMode) {
        case View.MeasureSpec.EXACTLY:
            height = hSize;
            break;

        default:
            break;
        }
        setMeasuredDimension(width, height);
    }
    
    private void measureChild(RecyclerView.Recycler recycler, int position,
            int wSpec, int hSpec, int[] fixed) {
        try {
            View view = recycler.getViewForPosition(position);
            if (view == null) {
                return;
            }
    
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int childWidthSpec = ViewGroup.getChildMeasureSpec(wSpec,
                    getPaddingLeft() + getPaddingRight(), lp.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(hSpec, getPaddingTop()
                    + getPaddingBottom(), lp.height);
            view.measure(childWidthSpec, childHeightSpec);
    
            fixed[0] = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            fixed[1] = view.getMeasuredHeight() + lp.bottomMargin
                    + lp.topMargin;
    
            // The view goes back to the recycler after measuring so it can be reused in layout.
            recycler.recycleView(view);
        } catch (Exception e) {
            // The exception is only printed, and fixed keeps whatever the previous call left in
            // it.
            e.printStackTrace();
        }
    }
    
}
