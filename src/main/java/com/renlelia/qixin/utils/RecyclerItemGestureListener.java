/*
 * Turns gestures on a RecyclerView into item click and long-click callbacks. onDown records the
 * child under the finger, and later events act on that view and clear it. So a tap after a scroll,
 * or after a handled long press, reports nothing.
 */
package com.renlelia.qixin.utils;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gesture detector for RecyclerView items
 */
class RecyclerItemGestureListener extends GestureDetector.SimpleOnGestureListener {
    final RecyclerItemCallback listener;
    private final RecyclerView recyclerView;
    /**
     * The child view under the current gesture. It is null when the gesture did not start on an
     * item or has already been consumed.
     */
    private View currentView;

    public RecyclerItemGestureListener(RecyclerItemCallback listener,
                                       RecyclerView recyclerView) {
        this.listener = listener;
        this.recyclerView = recyclerView;
    }

    /**
     * Delivers a click for the tracked view, which stays set after an unhandled long press. Does
     * nothing when no view is tracked.
     */
    public void handleSingleTap(MotionEvent event) {
        if(currentView == null) return;
        onSingleTapUp(event);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        currentView = recyclerView.findChildViewUnder(x, y); // get child view at x, y coordinate (where tap originated)
        // The result reports whether the touch began on an item.
        return (currentView != null);
    }

    @Override
    public void onShowPress(MotionEvent event) {
        if (currentView != null) {
            currentView.setPressed(true);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        boolean handled = false;
        if (currentView != null) {
            currentView.setPressed(false);  // return from pressed state
            int position = recyclerView.getChildPosition(currentView);
            long id = recyclerView.getAdapter().getItemId(position);
            handled = listener.onItemClick(recyclerView, currentView, position, id);  // handle item click
            currentView = null;
        }
        return handled;
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        boolean handled = false;
        if (currentView != null) {
            currentView.setPressed(false);  // return from pressed state
            currentView = null;  // cancel actions
            // Any scroll cancels the pending click, unpresses the view and consumes the event.
            handled = true;  // set flag to true
        }
        return handled;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        if (currentView != null) {
            int position = recyclerView.getChildPosition(currentView);
            long id = recyclerView.getAdapter().getItemId(position);
            // Only a long press that the callback handles clears the view. Otherwise the view
            // stays pressed and tracked.
            if (listener.onItemLongClick(recyclerView, currentView, position, id)) {
                currentView.setPressed(false);  // return from pressed state
                currentView = null;
            }
        }
    }
}
