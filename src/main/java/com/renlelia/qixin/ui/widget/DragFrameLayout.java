/*
 * Lets selected children of a frame layout be dragged inside its bounds through one shared
 * ViewDragHelper. Children are registered by id from XML attributes, which are held as pending ids
 * until inflation finishes, or at run time through captureChildViewById and captureNamedChildView.
 * Each registered child gets a VdhCbDelegator stored as a view tag, and the single
 * ViewDragHelperCallback looks that tag up to forward the helper's callbacks per view. The
 * layout's drag flags are copied into each delegator when it is created, and the axis and capture
 * setters push new values to existing delegators. After every layout pass each delegator either
 * records the child's laid-out position as home or shifts the child back to where it was last
 * dragged, and smoothSlideCapturedViews animates children home through computeScroll.
 */
package com.renlelia.qixin.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renlelia.qixin.threadsupport.util.Preconditions;
import com.renlelia.xyjt.R;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class DragFrameLayout extends FrameLayout {
    public static final String TAG = DragFrameLayout.class.getSimpleName();

    /**
     * The one callback handed to dragHelper; it keeps no per-view state and finds each child's
     * delegator through a view tag.
     */
    private ViewDragHelperCallback<VdhCbDelegator> callback;
    private ViewDragHelper dragHelper;

    /**
     * Insertion-ordered set of direct children that have a delegator, created lazily by
     * getCapturedViews.
     */
    private Set<View> capturedViews;
    /**
     * Ids read from attributes before any child exists; resolved and then set back to null in
     * onFinishInflate.
     */
    private Set<Integer> pendingCapturedViewIds;

    /**
     * These flags are copied into each delegator made by captureChildView2, so later captures use
     * the current values.
     */
    private boolean edgeDragEnabled;
    private boolean dragVerticalEnabled;
    private boolean dragHorizontalEnabled;
    private boolean dragCaptureEnabled;
    private int edgeTrackingMode;



    public DragFrameLayout(Context context) {
        this(context, null);
    }

    public DragFrameLayout(Context context,AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * Every constructor ends in parseAttributes, so the helper and callback exist before any child
     * can be captured.
     */
    public DragFrameLayout(Context context,AttributeSet attrs,int defStyleAttr) {
        super(context,attrs,defStyleAttr);

        parseAttributes(context, attrs, defStyleAttr, 0);
    }

    /**
     * Four-argument constructor, which the framework offers only from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DragFrameLayout(Context context,AttributeSet attrs,int defStyleAttr,int defStyleRes){
        super(context,attrs,defStyleAttr,defStyleRes);

        parseAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void parseAttributes(Context ctx,AttributeSet attrs,int defStyleAttr,int defStyleRes){
        callback = new ViewDragHelperCallback<>();
        // The helper has to exist before attributes are read because later setters and touch
        // handling call it unconditionally; 1f is the default touch sensitivity.
        dragHelper = ViewDragHelper.create(this, 1f, callback);

        // Defaults are set first, so any attribute missing from XML leaves its default in place.
        edgeDragEnabled = false;
        edgeTrackingMode = ViewDragHelper.EDGE_LEFT;
        dragHorizontalEnabled = true;
        dragVerticalEnabled = true;
        dragCaptureEnabled = true;

        final Resources resources = getResources();
        // The integer indices below are positions within this styleable array; index 4 holds an
        // array of ids and index 5 holds a single id.
        final TypedArray a = ctx.obtainStyledAttributes(attrs, com.renlelia.qixin.R.styleable.ViewDragHelper, defStyleAttr, defStyleRes);
        TypedArray ids = null;
        try {
            edgeDragEnabled = a.getBoolean(1, edgeDragEnabled);
            edgeTrackingMode = a.getInt(0, edgeTrackingMode);

            dragHorizontalEnabled = a.getBoolean(2, dragHorizontalEnabled);
            dragVerticalEnabled = a.getBoolean(3, dragVerticalEnabled);

            final int multipleCapturedViewsIdArrayResId = a.getResourceId(4, 0);
            // A resource id of 0 means the attribute is absent, so no pending ids are added from
            // it.
            if(multipleCapturedViewsIdArrayResId > 0){
                ids = resources.obtainTypedArray(multipleCapturedViewsIdArrayResId);

                final int len = ids.length();
                Log.i(TAG,"The id's name of captured views defined by 'Attribute:multiple_captured_views' int XML: " + "\n(Total count = " + len + ")");

                int[] capturedViewsIds = new int[len];

                for(int i = 0; i < len; i++){
                    // An array entry that is not a resource reference yields 0 here.
                    capturedViewsIds[i] = ids.getResourceId(i, 0);
                    Log.i(TAG,"capturedViewsIds[" + i + "]" + " = " + resources.getResourceName(capturedViewsIds[i]) + "(" + Integer.toHexString(capturedViewsIds[i]) + ")");

                    // Ids go into a set, so an id listed twice is captured only once.
                    addPendingCapturedViewId(capturedViewsIds[i]);
                }
            }


            final int singleCapturedViewResId = a.getResourceId(5, 0);
            // The single id is added after the array entries, so it is captured last; if it is
            // already in the array, the set keeps its earlier position.
            if(singleCapturedViewResId > 0){
                Log.i(TAG,"The id's name of single captured view defined by 'Attribute:single_captured_view' int XML: " + "\n" + resources.getResourceName(singleCapturedViewResId) + "(" + Integer.toHexString(singleCapturedViewResId) + ")");

                addPendingCapturedViewId(singleCapturedViewResId);
            }

        }finally{
            // The finally block recycles both typed arrays even if parsing throws; ids stays null
            // when no array attribute was given.
            if(ids != null){
                ids.recycle();
            }

            a.recycle();
        }
    }


    private void addPendingCapturedViewId(@IdRes int id){
        if(pendingCapturedViewIds == null){
            // Capacity 5 only sizes the initial table; the set grows as needed.
            pendingCapturedViewIds = new LinkedHashSet<>(5);
        }

        pendingCapturedViewIds.add(id);
    }

    /**
     * Runs from onFinishInflate, once the inflated children exist and findViewById can resolve
     * them. An id with no matching view is skipped, because captureChildViewById then returns
     * false. Nulling the set afterwards makes a second call do nothing.
     */
    private void capturePendingViews(){
        if((pendingCapturedViewIds!= null)
                && !(pendingCapturedViewIds.isEmpty())){
            Integer viewId = null;

            Iterator<Integer> iter =  pendingCapturedViewIds.iterator();
            while(iter.hasNext()){
                viewId = iter.next();

                captureChildViewById(viewId);
            }

            pendingCapturedViewIds.clear();
            pendingCapturedViewIds = null;
        }
    }

    /**
     * Capture the view specified with resource id so it can be dragged within its parent's bounds.
     * @param viewId resource id of the view.
     * @return whether the view was added to the captured views.
     */
    public boolean captureChildViewById(@IdRes int viewId){
        boolean isCaptured = false;
        // findViewById searches this layout and all its descendants, so a match nested inside
        // another child group fails the direct-child check in captureChildView2, which then
        // throws.
        final View view = findViewById(viewId);

        if(view != null){
            // The view is labelled with the resource entry name of its id, and that label shows up
            // in error messages.
            isCaptured = captureNamedChildView(view, getResources().getResourceName(viewId));
        }

        return isCaptured;
    }


    /**
     * Accepts only direct children and throws IllegalArgumentException otherwise. It binds a new
     * delegator to the child and the shared helper, copies the layout's current flags into it,
     * stores it as the child's tag and adds the child to the set. Capturing a child a second time
     * replaces its delegator, but returns false because the set already holds the child.
     */
    protected boolean captureChildView2(View child){
        Preconditions.checkNotNull(child);

        boolean isCaptured = false;

        if((child.getParent() != null)
                && (this.indexOfChild(child) != -1)){
            VdhCbDelegator delegator = new VdhCbDelegator(child, dragHelper);
            // If the child implements CountdownListener, its onFinished is posted to run on the
            // view's queue.
            delegator.postCaptureCallback();

            delegator.setEdgeDragEnabled(edgeDragEnabled);
            delegator.setCaptureEnabled(dragCaptureEnabled);
            delegator.setHorizontalDragEnabled(dragHorizontalEnabled);
            delegator.setVerticalDragEnabled(dragVerticalEnabled);

            // The tag must be set before the child enters the set, because the setters and
            // onLayout fetch a delegator for every member and call it without a null check.
            callback.setDelegator(child, delegator);

            isCaptured = getCapturedViews().add(child);

        } else{
            // A detached child and a child of another group get separate messages.
            if(child.getParent() == null){
                throw new IllegalArgumentException(
                        "captureChildView(parent == null): parameter(" + child.getTag(R.id.view_name)
                                +" must be a descendant of the ViewDragHelper's tracked parent view ("
                                + this.toString() + ")");
            }

            if(this.indexOfChild(child) == -1){
                throw new IllegalArgumentException(
                        "captureChildView(parent == other ViewGroup): parameter(" + child.getTag(R.id.view_name)
                                +" must be a descendant of the ViewDragHelper's tracked parent view ("
                                + this.toString() + ")");
            }
        }

        return isCaptured;
    }

    public boolean captureNamedChildView(View child, String name){
        Preconditions.checkNotNull(child);
        Preconditions.checkNotNull(name);
        Preconditions.checkNotEmpty(name);

        // The name is stored as a view tag under view_name before capture, so the exception
        // messages can print it.
        child.setTag(R.id.view_name, name);

        return captureChildView2(child);
    }

    /**
     * Never returns null, so callers can iterate the result directly.
     */
    protected Set<View> getCapturedViews(){
        if(capturedViews == null){
            capturedViews = new LinkedHashSet<>(5);
        }

        return capturedViews;
    }

    public View[] getCapturedViewsSnap(){
        final Set<View> capturedViews = getCapturedViews();

        // Returns a new array, so later captures or removals do not change a snapshot already
        // taken.
        return capturedViews.toArray(new View[0]);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);

        // A removed child is no longer ours to settle, so it leaves the captured set.
        getCapturedViews().remove(child);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // super runs first so that all XML children are attached before the pending ids are
        // resolved.
        capturePendingViews();
    }


    /**
     * Enable this view group's horizontal dragging
     */
    public void setDragHorizontalEnabled(boolean horizontalDragEnabled){
        // The stored value is used for later captures and is also pushed to every delegator that
        // already exists.
        this.dragHorizontalEnabled = horizontalDragEnabled;

        Set<View> capturedViews = getCapturedViews();
        if((capturedViews != null)
                && !capturedViews.isEmpty()){
            for(View v : capturedViews){
                // Each member of the set has a delegator, because captureChildView2 sets the tag
                // before adding the child.
                VdhCbDelegator delegator = callback.getDelegator(v);
                delegator.setHorizontalDragEnabled(horizontalDragEnabled);
            }
        }
    }

    /**
     * Enable this view group's vertical dragging
     */
    public void setDragVerticalEnabled(boolean verticalDragEnabled){
        this.dragVerticalEnabled = verticalDragEnabled;

        Set<View> capturedViews = getCapturedViews();
        if((capturedViews != null)
                && !capturedViews.isEmpty()){
            for(View v : capturedViews){
                VdhCbDelegator delegator = callback.getDelegator(v);
                delegator.setVerticalDragEnabled(verticalDragEnabled);
            }
        }
    }

    /**
     * Set the edge drag flag given to views captured afterwards and re-apply the edge tracking mode.
     * NOTE: Edge dragging is disabled by default in the ViewGroup construction.
     */
    public void setDragEdgeEnabled(boolean edgeDragEnabled){
        this.edgeDragEnabled = edgeDragEnabled;

        // Re-applies the stored tracking mode to the helper.
        setEdgeTrackingEnabled(edgeTrackingMode);
    }


    /**
     * Set the edges tracked by the drag helper.
     * @param edgeTrackingMode combination of the tracking value, one or more of:
     * <ul>
     *      <li>{@link android.support.v4.widget.ViewDragHelper#EDGE_LEFT}</li>
     *      <li>{@link android.support.v4.widget.ViewDragHelper#EDGE_RIGHT}</li>
     *      <li>{@link android.support.v4.widget.ViewDragHelper#EDGE_TOP}</li>
     *      <li>{@link android.support.v4.widget.ViewDragHelper#EDGE_BOTTOM}</li>
     *      <li>{@link android.support.v4.widget.ViewDragHelper#EDGE_ALL}</li>
     * </ul>
     *
     * @see ViewDragHelper
     */
    public void setEdgeTrackingEnabled(int edgeTrackingMode){
        // The mode is kept so that setDragEdgeEnabled can apply it again.
        this.edgeTrackingMode = edgeTrackingMode;
        dragHelper.setEdgeTrackingEnabled(edgeTrackingMode);
    }


    /**
     * Turn on or off to capture all view associated.
     * You can enable or disable the captured views drag at same time by this method.
     */
    public void setDragCaptureEnabled(boolean captureEnabled){
        // Delegators test this flag in tryCaptureView, so setting false stops every captured view
        // from starting a new drag.
        this.dragCaptureEnabled = captureEnabled;

        Set<View> capturedViews = getCapturedViews();
        if((capturedViews != null)
                && !capturedViews.isEmpty()){
            for(View v : capturedViews){
                VdhCbDelegator delegator = callback.getDelegator(v);
                delegator.setCaptureEnabled(captureEnabled);
            }
        }
    }


    public boolean getDragCaptureEnabled(){
        return dragCaptureEnabled;
    }


    /**
     * Smooth the captured view from current position to default position that defined when captured.
     */
    public void smoothSlideCapturedViews(){
        // Each delegator starts the helper sliding its view toward the settle point recorded at
        // the first layout; computeScroll then drives the motion frame by frame.
        Set<View> capturedViews = getCapturedViews();
        if((capturedViews != null)
                && !capturedViews.isEmpty()){
            for(View v : capturedViews){
                VdhCbDelegator delegator = callback.getDelegator(v);

                delegator.smoothSlideTo(v);
            }
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);

        boolean isIntercepted = false;

        // When a gesture ends the helper's tracking is reset, and the event is left to the
        // children.
        if((action == MotionEvent.ACTION_UP)
                || (action == MotionEvent.ACTION_CANCEL)){
            dragHelper.cancel();
            isIntercepted = false;
        } else{
            // The helper intercepts once a child accepted by tryCaptureView is dragged past touch
            // slop along an axis whose drag range is above zero.
            isIntercepted = dragHelper.shouldInterceptTouchEvent(ev);
        }


        return isIntercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);

        // Always returns true so the layout keeps receiving the rest of a gesture that began on an
        // empty spot or on a child that ignored the down event.
        return true;
    }

    /**
     * Settle all captured views layout.
     * @param changed This is a new size or position for this view
     * @param l Left position, relative to parent
     * @param t Top position, relative to parent
     * @param r Right position, relative to parent
     * @param b Bottom position, relative to parent
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super.onLayout puts children back at their gravity positions. Each captured view is then
        // either recorded there or moved back to where it was dragged. A removed child has already
        // left the captured set (onViewRemoved).
        super.onLayout(changed, l, t, r, b);

        Set<View> capturedViews = getCapturedViews();
        if((capturedViews != null)
                && !capturedViews.isEmpty()){
            Iterator<View> it = capturedViews.iterator();
            while(it.hasNext()){
                View child = it.next();

                // Each member is checked again to make sure it is still a direct child before its
                // delegator is used.
                if((child.getParent() != null)
                        && (this.indexOfChild(child) != -1)){
                    VdhCbDelegator delegator = callback.getDelegator(child);
                    // For example, a child laid out at left 0 and then dragged to left 120 is put
                    // back at 0 by super.onLayout, and settleCapturedView offsets it by 120 again.
                    delegator.settleCapturedView();
                } else{
                    if(child.getParent() == null){
                        throw new IllegalArgumentException(
                                "captureChildView(parent == null): parameter(" + child.getTag(R.id.view_name)
                                        +" must be a descendant of the ViewDragHelper's tracked parent view ("
                                        + this.toString() + ")");
                    }

                    if(this.indexOfChild(child) == -1){
                        throw new IllegalArgumentException(
                                "captureChildView(parent == other ViewGroup): parameter(" + child.getTag(R.id.view_name)
                                        +" must be a descendant of the ViewDragHelper's tracked parent view ("
                                        + this.toString() + ")");
                    }
                }

            }
        }
    }

    @Override
    public void computeScroll() {
        // continueSettling(true) moves the view one animation step; while it returns true the
        // redraw leads to another computeScroll call, which continues the slide.
        if(dragHelper.continueSettling(true)){
            postInvalidate();
        }
    }


    /**
     * Adapter given to the helper: each callback fetches the delegator stored on the child's tag.
     * A child without a delegator cannot be captured and gets the base Callback's ranges and
     * clamps.
     */
    public static class ViewDragHelperCallback<DELEGATOR extends VdhCbDelegator> extends ViewDragHelper.Callback{

        @SuppressWarnings("unchecked")
        public DELEGATOR getDelegator(View view){
            // The tag holds whatever setDelegator stored, so the cast only holds if nothing else
            // writes this tag key.
            return (DELEGATOR) view.getTag(R.id.viewdraghelper_callback_delegator);
        }

        public void setDelegator(View view,DELEGATOR delegator){
            // setTag
            view.setTag(R.id.viewdraghelper_callback_delegator, delegator);
        }


        @Override
        public boolean tryCaptureView(View child, int i) {
            VdhCbDelegator delegator = getDelegator(child);

            return (delegator != null) ? delegator.tryCaptureView(child, i) : false;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);

            VdhCbDelegator delegator = getDelegator(changedView);
            if(delegator != null){
                delegator.onViewPositionChanged(changedView, left, top, dx, dy);
            }
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            super.onViewCaptured(capturedChild, activePointerId);

            VdhCbDelegator delegator = getDelegator(capturedChild);
            if(delegator != null){
                delegator.onViewCaptured(capturedChild, activePointerId);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float x, float y) {
            super.onViewReleased(releasedChild, x, y);

            VdhCbDelegator delegator = getDelegator(releasedChild);
            if(delegator != null){
                delegator.onViewReleased(releasedChild, x, y);
            }
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            // Edge drag starts are passed only to the base Callback, not to any delegator.
            super.onEdgeDragStarted(edgeFlags, pointerId);

        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            VdhCbDelegator delegator = getDelegator(child);

            return (delegator != null) ? delegator.getViewHorizontalDragRange(child) : super.getViewHorizontalDragRange(child);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            VdhCbDelegator delegator = getDelegator(child);

            return (delegator != null) ? delegator.getViewVerticalDragRange(child) : super.getViewVerticalDragRange(child);
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            VdhCbDelegator delegator = getDelegator(child);

            return (delegator != null) ? delegator.clampViewPositionHorizontal(child, left, dx) : super.clampViewPositionHorizontal(child, left, dx);
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            VdhCbDelegator delegator = getDelegator(child);

            return (delegator != null) ? delegator.clampViewPositionVertical(child, top, dy) : super.clampViewPositionVertical(child, top, dy);
        }

    }




    /// Nested class define

    public static class VdhCbDelegator extends ViewDragHelper.Callback{
        /**
         * Per-view drag policy. captureEnabled controls tryCaptureView and the axis flags control
         * clamping; all start false until the layout copies its own values in.
         */
        private boolean captureEnabled;
        private boolean edgeDragEnabled;
        private boolean verticalDragEnabled;
        private boolean horizontalDragEnabled;

        /**
         * Scheduled with the view on release when returning is enabled, and cancelled when the
         * view is captured again.
         */
        private ViewDelayedTask<VdhCbDelegator> returnHelper;
        private ViewDragHelper dragHelper;

        /**
         * Starts false; when true, a release schedules the delayed task and a countdown tick
         * instead of only redrawing.
         */
        private boolean returnEnabled;

        /**
         * Home position recorded at the first layout; smoothSlideTo animates the view back to it.
         */
        private Point settlePoint;
        /**
         * Delay used both to schedule the return task and as the value passed to onTick.
         */
        private long releaseDelayMs;  // In Millisecond
        /**
         * Last position reported while dragging; moveToTargetPosition restores it after a
         * relayout.
         */
        private Point targetPoint;

        /**
         * Static, so it is shared by every delegator in every layout; it is set by any capture and
         * reset to false whenever a new delegator is constructed.
         */
        private static boolean anyViewCaptured;

        /**
         * Set once this delegator's own view has been captured by a drag.
         */
        private boolean viewDragged;

        /**
         * The one view this delegator serves; settleCapturedView and the posted callbacks act on
         * it.
         */
        View capturedView;

        public VdhCbDelegator(View capturedView,ViewDragHelper dragHelper){
            this.capturedView = capturedView;
            this.dragHelper = dragHelper;

            returnHelper = new ViewDelayedTask<>(this);

            // Both points start at (0,0) until settleCapturedView records the child's laid-out
            // position.
            anyViewCaptured = false;
            returnEnabled = false;
            settlePoint = new Point(0, 0);

            releaseDelayMs = 2000;

            targetPoint = new Point(0, 0);
        }


        @Override
        public boolean tryCaptureView(View view, int i) {
            // Only a view that is VISIBLE can be grabbed, and only while capture is enabled;
            // INVISIBLE and GONE children never start a drag.
            return captureEnabled && (view.getVisibility() == View.VISIBLE);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);

            // The target follows every move so that a relayout during or after the drag puts the
            // view back where it is now.
            setTargetPosition(left, top);
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            super.onViewCaptured(capturedChild, activePointerId);

            if(!anyViewCaptured){
                anyViewCaptured = true;
            }
            // From here on settleCapturedView restores targetPoint instead of recording a new home
            // position.
            viewDragged = true;

            // Cancel a pending return and notify the view that it was captured again.
            if(returnHelper.cancel(capturedChild)){
                postCaptureCallback();
            }

            ViewGroup parent = (ViewGroup) capturedChild.getParent();
            if(parent != null){
                // Reordering makes the dragged view draw above its siblings. It also requests a
                // layout, in which viewDragged is now true, so the view keeps its dragged
                // position.
                parent.bringChildToFront(capturedChild);

                parent.postInvalidate();
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);

            if(returnEnabled){
                // The task is scheduled and the countdown tick posted with the same delay.
                returnHelper.scheduleDelayed(releasedChild, releaseDelayMs);
                postReleaseDelayed(releaseDelayMs);
            } else{
                // Without return the view stays where it was released and the parent is only
                // redrawn.
                ViewGroup parent = (ViewGroup) releasedChild.getParent();
                if(parent != null){
                    parent.postInvalidate();
                }
            }

        }

        @Override
        public void onEdgeTouched(int edgeFlags, int pointerId) {
            super.onEdgeTouched(edgeFlags, pointerId);
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            if(edgeDragEnabled){
            }
        }

        /**
         * Bounds left to the range from parentPaddingLeft to parentWidth minus childWidth. For
         * example, with a parent 1080 wide, padding 16 and a child 200 wide, -50 becomes 16 and
         * 1000 becomes 880. If the child is wider than the parent, the upper bound wins.
         */
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            ViewGroup parent = (ViewGroup) child.getParent();
            int finalLeft = 0;

            if(parent != null){
                if(horizontalDragEnabled){
                    int minLeftBound = parent.getPaddingLeft();
                    int maxRightBound = parent.getWidth() - child.getWidth();

                    int newLeft = Math.max(left, minLeftBound);
                    finalLeft = Math.min(newLeft, maxRightBound);
                } else{
                    // When this axis is disabled the current left is returned, so the view moves
                    // only along the other axis.
                    finalLeft = child.getLeft();
                }
            } else{
                // For a detached view the base Callback is used, which returns 0.
                finalLeft = super.clampViewPositionHorizontal(child, left, dx);
            }

            return finalLeft;
        }

        /**
         * Same clamping on the vertical axis, between parentPaddingTop and parentHeight minus
         * childHeight; when the axis is disabled the current top is kept.
         */
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            ViewGroup parent = (ViewGroup) child.getParent();
            int finalTop = 0;

            if(parent != null){
                if(verticalDragEnabled){
                    int minTopBound = parent.getPaddingTop();
                    int maxBottomBound = parent.getHeight() - child.getHeight();

                    int newTop = Math.max(top,minTopBound);
                    finalTop = Math.min(newTop , maxBottomBound);
                } else{
                    finalTop = child.getTop();
                }
            } else{
                finalTop = super.clampViewPositionVertical(child, top, dy);
            }

            return finalTop;
        }

        @Override
        public int getViewHorizontalDragRange(View view) {
            ViewGroup parent = (ViewGroup) view.getParent();

            // The helper treats a range above zero as draggable on this axis when checking touch
            // slop; a child exactly as wide as its parent gets 0.
            return (parent != null) ? (parent.getWidth() - view.getWidth()) : super.getViewHorizontalDragRange(view);
        }

        @Override
        public int getViewVerticalDragRange(View view) {
            ViewGroup parent = (ViewGroup) view.getParent();

            return (parent != null) ? (parent.getHeight() - view.getHeight()) : super.getViewVerticalDragRange(view);

        }



        /**
         * Functions ================================================
         */
        public final void settleCapturedView(){
            // Until this view is first dragged, the laid-out position becomes both home and target.
            // After that, the view is moved to its last dragged target.
            if(!viewDragged){
                captureCurrentPosition();
            } else{
                moveToTargetPosition();
            }
        }


        /**
         * Records the same laid-out spot as both home and target, so a slide back and the next
         * relayout both use it.
         */
        protected void captureCurrentPosition(){
            View view = this.capturedView;

            final int left = view.getLeft();
            final int top = view.getTop();

            setSettlePosition(left, top);
            setTargetPosition(left, top);
        }

        /**
         * For example, a target left of 300 with the view laid out at 40 gives dx 260. Offsetting
         * moves the view without another layout pass, and an axis that is already in place is not
         * touched.
         */
        protected void moveToTargetPosition(){
            View view = this.capturedView;
            Point target = this.targetPoint;

            final int savedLeft = target.x;
            final int savedTop = target.y;

            final int dx = savedLeft - view.getLeft();
            final int dy = savedTop - view.getTop();

            if(dx != 0){
                view.offsetLeftAndRight(dx);
            }

            if(dy != 0){
                view.offsetTopAndBottom(dy);
            }
        }


        /**
         * Post countdown delay callback when the view released
         * @param delayMs delay passed to the view's listener, in milliseconds
         */
        public void postReleaseDelayed(final long delayMs){
            // Posting runs onTick on the UI thread after the current touch event. Only views
            // implementing CountdownListener are told, and they receive the full delay.
            capturedView.post(new Runnable() {
                @Override
                public void run() {
                    if(capturedView instanceof CountdownListener){
                        ((CountdownListener) capturedView).onTick(delayMs);
                    }
                }
            });
        }

        /**
         * Post capture callback when the view to be captured
         */
        public void postCaptureCallback(){
            // Runs when a view is first captured and again when a drag cancels a pending return.
            capturedView.post(new Runnable() {
                @Override
                public void run() {
                    if(capturedView instanceof CountdownListener){
                        ((CountdownListener) capturedView).onFinished();
                    }

                }
            });
        }

        /**
         * Animate view move to settle position
         * @param view the captured view to move
         */
        protected final void smoothSlideTo(View view){
            // Returns true when a slide has started; the parent's redraw then keeps the
            // computeScroll loop going.
            boolean needInvalidate = dragHelper.smoothSlideViewTo(view, settlePoint.x, settlePoint.y);

            if(needInvalidate){
                ViewGroup parent = (ViewGroup) view.getParent();
                if(parent != null){
                    parent.postInvalidate();
                }
            }
        }


        /**
         * Getter and Setters =======================================
         */

        public static final boolean isAnyViewCaptured(){
            // Static and shared by all delegators; see the note on anyViewCaptured.
            return anyViewCaptured;
        }

        public void setTargetPosition(final int x,final int y){
            // The same Point instance is updated in place on every drag move.
            targetPoint.set(x, y);
        }

        public void setSettlePosition(int x, int y) {
            settlePoint.set(x, y);
        }

        public void setCaptureEnabled(boolean captureEnabled) {
            this.captureEnabled = captureEnabled;
        }

        public void setEdgeDragEnabled(boolean edgeDragEnabled) {
            this.edgeDragEnabled = edgeDragEnabled;
        }

        public void setVerticalDragEnabled(boolean verticalDragEnabled) {
            this.verticalDragEnabled = verticalDragEnabled;
        }

        public void setHorizontalDragEnabled(boolean horizontalDragEnabled) {
            this.horizontalDragEnabled = horizontalDragEnabled;
        }
    }

}
