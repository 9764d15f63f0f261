/*
 * Paints a drawable over the children, into the strips along the edges that the window's system
 * insets cover. fitSystemWindows stores a copy of the insets. The willNotDraw flag stays set until
 * both a drawable and insets exist, and draw() paints the strips only when both are present. While
 * the view is attached, the drawable's callback points at it, so the drawable's own invalidations
 * redraw the view.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that fits system windows and paints its inset foreground (for example the status
 * bar colour) into the insets it is given.
 */
public class ScrimInsetsFrameLayout extends FrameLayout {

    private Drawable insetForeground;
    private Rect insets;
    private final Rect tempRect = new Rect();

    public ScrimInsetsFrameLayout(Context context) {
        this(context, null);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(true);
    }

    public void setInsetForeground(Drawable drawable) {
        insetForeground = drawable;
        if (insetForeground != null) {
            insetForeground.setCallback(this);
        }
        setWillNotDraw(insetForeground == null || insets == null);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        this.insets = new Rect(insets);
        setWillNotDraw(insetForeground == null);
        ViewCompat.postInvalidateOnAnimation(this);
        // Returning true marks the insets as consumed.
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (insets != null && insetForeground != null) {
            int sc = canvas.save();
            // Translating by the scroll offset keeps the strips fixed to the view's edges while
            // the content scrolls.
            canvas.translate(getScrollX(), getScrollY());
            // top
            tempRect.set(0, 0, width, insets.top);
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);
            // bottom
            tempRect.set(0, height - insets.bottom, width, height);
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);
            // left
            tempRect.set(0, insets.top, insets.left, height - insets.bottom);
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);
            // right
            tempRect.set(width - insets.right, insets.top, width, height - insets.bottom);
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);
            canvas.restoreToCount(sc);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (insetForeground != null) {
            insetForeground.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (insetForeground != null) {
            // Clearing the callback means the drawable holds no reference to a detached view;
            // onAttachedToWindow sets it again.
            insetForeground.setCallback(null);
        }
    }
}
