package com.renlelia.qixin.utils;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Feeds a RecyclerView's touch events to a gesture detector and turns item taps and long presses
 * into performClick / performLongClick.
 */
abstract class GestureTouchListener implements RecyclerView.OnItemTouchListener, RecyclerItemCallback {
    private final GestureDetector gestureDetector;

    GestureTouchListener(RecyclerView recyclerView) {
        gestureDetector = new GestureDetector(recyclerView.getContext(),
                new RecyclerItemGestureListener(this, recyclerView));
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
        // Never intercepts, so the items and the list keep their own touch handling.
        gestureDetector.onTouchEvent(event);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent event) {
    }

    @Override
    public boolean onItemClick(RecyclerView parent, View view, int position, long id) {
        return performClick(parent, view, position, id);
    }

    @Override
    public boolean onItemLongClick(RecyclerView parent, View view, int position, long id) {
        return performLongClick(parent, view, position, id);
    }

    abstract boolean performClick(RecyclerView parent, View view, int position, long id);

    abstract boolean performLongClick(RecyclerView parent, View view, int position, long id);
}
