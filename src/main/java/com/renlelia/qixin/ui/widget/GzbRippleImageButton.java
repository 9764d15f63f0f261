/*
 * Draws a press ripple over a FrameLayout and forwards a stored image to a child ImageView with id
 * android.R.id.icon. The image comes from android:src during construction or from the setters. It
 * is pushed to the icon at the end of inflation, when an icon child is added, and on every set.
 * Each ACTION_DOWN on an enabled button restarts a ValueAnimator that grows a circle from the
 * touch point toward the farthest corner. Each animation frame invalidates the view, dispatchDraw
 * paints the circle over the children, and the radius drops back to 0 at the end so the circle
 * disappears.
 */
package com.renlelia.qixin.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A button that shows an image (in its child with id android.R.id.icon, put there by a subclass)
 * and draws a ripple from the touch point when pressed. The image is kept here, so it may be set
 * before the child exists.
 */
public class GzbRippleImageButton extends FrameLayout {

    /**
     * ARGB colour: black with alpha 0x33, so the ripple darkens the content slightly rather than
     * hiding it.
     */
    private static final int RIPPLE_COLOR = 0x33000000;
    private static final long RIPPLE_DURATION = 300L;

    private Drawable imageDrawable;
    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rippleX;
    private float rippleY;
    private float rippleRadius;
    /**
     * Kept so that a new press can cancel a ripple that is still running.
     */
    private ValueAnimator rippleAnimator;

    public GzbRippleImageButton(Context context) {
        this(context, null);
    }

    public GzbRippleImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GzbRippleImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Called from the constructor, so an overriding subclass runs before its own field
        // initializers have run.
        initAttributes(attrs, defStyleAttr);
    }

    /**
     * Reads android:src. Subclasses add their own views here after calling super.
     */
    protected void initAttributes(AttributeSet attrs, int defStyleAttr) {
        setWillNotDraw(false);
        // A clickable view's onTouchEvent consumes ACTION_DOWN, so the rest of the gesture keeps
        // arriving here.
        setClickable(true);
        ripplePaint.setColor(RIPPLE_COLOR);
        if (attrs != null) {
            // Requests a single attribute, so index 0 is android:src. The array is recycled as
            // soon as it has been read.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.src}, defStyleAttr, 0);
            Drawable src = ta.getDrawable(0);
            ta.recycle();
            if (src != null) {
                imageDrawable = src;
            }
        }
    }

    public void setImageDrawable(Drawable drawable) {
        imageDrawable = drawable;
        applyImage();
    }

    public void setImageResource(int resId) {
        setImageDrawable(getResources().getDrawable(resId));
    }

    public Drawable getImageDrawable() {
        return imageDrawable;
    }

    private void applyImage() {
        // The whole subtree is searched. If there is no ImageView with that id, nothing happens
        // and the drawable waits in imageDrawable.
        View icon = findViewById(android.R.id.icon);
        if (icon instanceof ImageView) {
            ((ImageView) icon).setImageDrawable(imageDrawable);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        applyImage();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Covers an icon child added after inflation, for example by a subclass in initAttributes,
        // once an image is already stored.
        if (child.getId() == android.R.id.icon && imageDrawable != null) {
            applyImage();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the press starts a ripple. The event still goes to super, so click handling is
        // unchanged.
        if (isEnabled() && event.getAction() == MotionEvent.ACTION_DOWN) {
            startRipple(event.getX(), event.getY());
        }
        return super.onTouchEvent(event);
    }

    private void startRipple(float x, float y) {
        rippleX = x;
        rippleY = y;
        if (rippleAnimator != null) {
            rippleAnimator.cancel();
        }
        // The radius reaches the farthest corner so the circle covers the whole button. For a
        // 100x40 view touched at (30, 10), this is hypot(70, 30), about 76.2.
        float maxRadius = (float) Math.hypot(Math.max(x, getWidth() - x), Math.max(y, getHeight() - y));
        rippleAnimator = ValueAnimator.ofFloat(0f, maxRadius);
        rippleAnimator.setDuration(RIPPLE_DURATION);
        rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rippleRadius = (Float) animation.getAnimatedValue();
                // On the last frame the radius is reset to 0, so dispatchDraw stops painting the
                // circle.
                if (animation.getAnimatedFraction() >= 1f) {
                    rippleRadius = 0;
                }
                invalidate();
            }
        });
        rippleAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the circle lies on top of the icon.
        super.dispatchDraw(canvas);
        if (rippleRadius > 0) {
            canvas.drawCircle(rippleX, rippleY, rippleRadius, ripplePaint);
        }
    }
}
