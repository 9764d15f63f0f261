/*
 * Turns touch input on a ClipImageView into pinch zoom, drag and double-tap zoom by editing the
 * view's scaleMatrix and then calling applyScaleMatrix. handleTouch is the entry point. Each event
 * goes to the gesture detector first and, if not consumed, to the scale detector and then to drag
 * logic that follows the average position of all fingers. Pinch zoom is clamped to the view's
 * minScale and maxScale, and double taps post a ZoomAnimation on the view.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

class ClipGestureListener extends GestureDetector.SimpleOnGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
    final ClipImageView view;

    private VelocityTracker velocityTracker;

    private float lastX;
    private float lastY;
    private boolean dragging;
    /**
     * Finger count from the previous event; a change resets the drag baseline, and ACTION_UP or
     * ACTION_CANCEL sets it to 0.
     */
    private float pointerCount;

    private final ScaleGestureDetector scaleDetector;
    private final float touchSlop;
    private final GestureDetector gestureDetector;

    public ClipGestureListener(ClipImageView view, Context context) {
        this.view = view;
        scaleDetector = new ScaleGestureDetector(context, this);
        gestureDetector = new GestureDetector(context, this);
        gestureDetector.setOnDoubleTapListener(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = view.getScale();
        float scaleFactor = detector.getScaleFactor();

        // Scales only when there is an image and the pinch moves toward a limit not yet reached:
        // growing below maxScale or shrinking above minScale.
        if (view.getDrawable() != null &&
                ((scale < view.maxScale && scaleFactor > 1f) ||
                (scale>view.minScale && scaleFactor<1f))) {
            // Clamps the factor so the result lands exactly on the limit. For example, scale 2.8
            // with maxScale 3 and factor 1.2 would give 3.36, so the factor becomes 3/2.8, about
            // 1.07.
            if (scaleFactor*scale < view.minScale) {
                scaleFactor = view.minScale/scale;
            }

            if (scaleFactor*scale > view.maxScale) {
                scaleFactor = view.maxScale/scale;
            }
            // Scales about the view's centre, not about the pinch focus.
            view.scaleMatrix.postScale(scaleFactor, scaleFactor, view.getWidth()/2, view.getHeight()/2);
            view.applyScaleMatrix();
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    public boolean handleTouch(MotionEvent event) {
        // The gesture detector returns true when a handler consumed the event, such as
        // onDoubleTap, and then no scaling or dragging happens for that event.
        if (!gestureDetector.onTouchEvent(event)) {
            scaleDetector.onTouchEvent(event);
            int pointerCount = event.getPointerCount();
            float totalX = 0;
            float totalY = 0;
            for (int i = 0; i < pointerCount; i++) {
                totalX += event.getX(i);
                totalY += event.getY(i);
            }

            // Centroid of all pointers, e.g. fingers at (100,100) and (300,100) give (200,100).
            float curX = totalX/pointerCount;
            float curY = totalY/pointerCount;

            // When a finger is added or lifted the centroid jumps; resetting the baseline here
            // stops that jump from being applied as a drag.
            if (pointerCount != this.pointerCount) {
                dragging = false;
                if (null != velocityTracker) {
                    velocityTracker.clear();
                }

                lastX = curX;
                lastY = curY;
            }
            this.pointerCount = pointerCount;

            // getAction is compared without masking, so pointer-down and pointer-up events for
            // extra fingers match no case; only the pointer-count check above handles them.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (null==velocityTracker) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }
                    velocityTracker.addMovement(event);

                    lastX = curX;
                    lastY = curY;
                    dragging=false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = curX - lastX;
                    float dy = curY - lastY;

                    if (!dragging) {
                        // Dragging starts once the centroid is touchSlop away from the baseline;
                        // after that every move is applied, however small.
                        dragging = Math.sqrt(dx*dx+dy*dy)>=touchSlop;
                    }

                    if (dragging) {
                        if (view.getDrawable()!=null) {
                            view.scaleMatrix.postTranslate(dx, dy);
                            view.applyScaleMatrix();
                        }

                        // The baseline advances only while dragging, so before the slop is crossed
                        // the distance keeps accumulating from the down point.
                        lastX = curX;
                        lastY = curY;

                        if (null!=velocityTracker) {
                            velocityTracker.addMovement(event);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Resets the count so the next gesture starts from a fresh baseline, and
                    // returns the velocity tracker to its pool.
                    this.pointerCount = 0;
                    if (null!=velocityTracker) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
            }
        }

        // Always consumes the event so the view keeps getting the rest of the gesture.
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        try {
            float scale = view.getScale();
            float x = view.getWidth()/2;
            float y = view.getHeight()/2;

            // Cycles the zoom about the view centre: below midScale goes to midScale, from
            // midScale up to just below maxScale goes to maxScale, and at maxScale or above goes
            // back to minScale.
            if (scale<view.midScale) {
                view.post(new ZoomAnimation(view, scale, view.midScale, x, y));
            } else if (scale>=view.midScale && scale<view.maxScale) {
                view.post(new ZoomAnimation(view, scale, view.maxScale, x, y));
            } else {
                view.post(new ZoomAnimation(view, scale, view.minScale, x, y));
            }
        } catch (Exception ex) {
        }

        return true;
    }
}
