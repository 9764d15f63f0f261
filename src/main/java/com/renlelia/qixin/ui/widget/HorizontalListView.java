/*
 * Works as an AdapterView that builds a view for every adapter item at once, with no recycling.
 * Each child is measured at its own width and at most the list's inner height, and the children
 * are laid out edge to edge, shifted left by scrollOffset. rebuild discards and recreates all
 * children on setAdapter and on every data change. Drags move the offset directly through
 * scrollToOffset, while flings run the Scroller that computeScroll drains frame by frame. Both
 * clamp the offset to 0..maxOffset, which onLayout recomputes from the children's total width.
 * Because each child index equals its adapter position, taps and selections use the child index as
 * the position.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out left to right (the row of picked members). Every item view is made, measured to
 * the list's height and placed one after another; the row scrolls with a drag or a fling, a tap
 * reports the item through the OnItemClickListener, and setSelection scrolls an item into view.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels the content is shifted left. At 0 the first item starts at the left padding.
     */
    private int scrollOffset = 0;
    /**
     * Recomputed on every layout; it is 0 when all items fit.
     */
    private int maxOffset = 0;
    /**
     * A child index, or INVALID_POSITION (-1) when nothing is selected.
     */
    private int selection = INVALID_POSITION;
    /**
     * Set by setSelection and cleared by the next onLayout, which is when the scroll actually
     * happens.
     */
    private boolean selectionPending = false;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * Reused for every tap so that hit testing allocates nothing.
     */
    private final Rect hitRect = new Rect();

    /**
     * Any change or invalidation rebuilds every child from the adapter.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running fling. Returning true lets the detector go on to report
                // scrolls, flings and taps for this gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous X minus the current X. A leftward drag is therefore
                // positive and raises the offset, moving the content left.
                scrollToOffset(scrollOffset + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a leftward fling (negative velocityX) must
                // increase the offset. The vertical range is 0..0.
                scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxOffset, 0, 0);
                // Starts the frame loop that calls computeScroll.
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Hit rects are in this view's coordinates, as the event is. The first child
                // containing the point wins.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(hitRect);
                    if (hitRect.contains((int) e.getX(), (int) e.getY())) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering keeps changes in the old adapter from rebuilding this list.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        rebuild();
    }

    @Override
    public View getSelectedView() {
        if (selection == INVALID_POSITION || selection >= getChildCount()) {
            return null;
        }
        return getChildAt(selection);
    }

    /** Scrolls so the item at position is fully visible (the last one ends at the right edge). */
    @Override
    public void setSelection(int position) {
        selection = position;
        // Children may not be placed yet (items just added): scroll after the next layout.
        selectionPending = true;
        requestLayout();
    }

    private void ensureSelectionVisible() {
        // Covers INVALID_POSITION and positions beyond the children; setSelection accepts any int.
        if (selection < 0 || selection >= getChildCount()) {
            return;
        }
        View child = getChildAt(selection);
        // Adding scrollOffset gives the child's edges in unscrolled content coordinates. The tests
        // below subtract it again to compare against the visible area.
        int left = child.getLeft() + scrollOffset;
        int right = child.getRight() + scrollOffset;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Example with an inner width of 300 and no padding: a child spanning 350..450 in content
        // at offset 0 ends past 300, so the offset becomes 150 and the child ends at the right
        // edge. A child starting at 100 while the offset is 150 would scroll back to 100.
        if (right - scrollOffset > getPaddingLeft() + width) {
            scrollToOffset(right - getPaddingLeft() - width);
        } else if (left - scrollOffset < getPaddingLeft()) {
            scrollToOffset(left - getPaddingLeft());
        }
    }

    private void rebuild() {
        // Children are not recycled: each one is fetched from getView with a null convertView.
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    // Without layout params the item wraps its width and fills the height.
                    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // Layout requests are suppressed per child. The single requestLayout after the
                // loop covers them all.
                addViewInLayout(child, -1, lp, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children may be at most as tall as the list's inner height (unbounded if the list is
        // unspecified), even when the list height is exact. Their width is unspecified, so each
        // takes the width it wants.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom()),
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        // For wrap_content or an unspecified height, the list is as tall as its tallest child plus
        // padding. An exact height keeps the size super measured.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredWidth(), maxChildHeight + getPaddingTop() + getPaddingBottom());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int x = getPaddingLeft();
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            total += getChildAt(i).getMeasuredWidth();
        }
        // Example: three children of 120 px in a 300 px list with 10 px padding on each side give
        // 360 - 280 = 80 as the largest offset.
        maxOffset = Math.max(0, total - (right - left - getPaddingLeft() - getPaddingRight()));
        // This clamp keeps the offset valid after items are removed or the width grows.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            // Every child is top-aligned at the top padding, whatever its height.
            child.layout(x - scrollOffset, getPaddingTop(), x - scrollOffset + w, getPaddingTop() + child.getMeasuredHeight());
            x += w;
        }
        if (selectionPending) {
            selectionPending = false;
            // This runs only now that the children have their final positions.
            ensureSelectionVisible();
        }
    }

    private void scrollToOffset(int offset) {
        // Children are moved by the offset change instead of being laid out again. A positive dx
        // shifts them right.
        offset = Math.max(0, Math.min(offset, maxOffset));
        int dx = scrollOffset - offset;
        if (dx != 0) {
            scrollOffset = offset;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).offsetLeftAndRight(dx);
            }
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // The scroller's current X is the new offset. Posting again keeps frames coming until
            // the fling ends.
            scrollToOffset(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Let the detector see the gesture; a horizontal drag is taken from the children.
        gestureDetector.onTouchEvent(ev);
        // Every MOVE is intercepted, whatever its direction or size. Children then receive CANCEL,
        // and the rest of the gesture goes to onTouchEvent.
        return ev.getAction() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs only for events the detector does not consume.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
