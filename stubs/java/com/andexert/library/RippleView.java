// Stand-in for RippleView's com.andexert.library.RippleView (the fork with
// setRippleAnimationListener, which no registry serves): a RelativeLayout that draws a growing
// translucent circle from the point tapped, then tells its RippleAnimationListener when the
// ripple is done.
// Taps inside children count too (onInterceptTouchEvent sees them first).
package com.andexert.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class RippleView extends RelativeLayout {

    private static final int DURATION_MS = 400;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private RippleAnimationListener rippleAnimationListener;
    private ValueAnimator animator;
    private float x, y, radius;
    private float downX, downY;
    private boolean tapping;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setAlpha(90);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
        setClickable(true);
    }

    public void setRippleAnimationListener(RippleAnimationListener listener) {
        rippleAnimationListener = listener;
    }

    public void setRippleColor(int color) {
        paint.setColor(color);
        paint.setAlpha(90);
    }

    public boolean isRippleAnimationRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        onTouchEvent(event);
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    tapping = true;
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                        tapping = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (tapping) {
                        tapping = false;
                        animateRipple(event.getX(), event.getY());
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    tapping = false;
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /** Starts a ripple at (px, py); the listener is told when it ends. */
    public void animateRipple(float px, float py) {
        if (isRippleAnimationRunning()) {
            return;
        }
        x = px;
        y = py;
        float maxRadius = (float) Math.hypot(Math.max(px, getWidth() - px), Math.max(py, getHeight() - py));
        animator = ValueAnimator.ofFloat(0f, Math.max(maxRadius, 1f));
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                radius = 0;
                invalidate();
                if (rippleAnimationListener != null) {
                    rippleAnimationListener.onRippleAnimationEnd();
                }
            }
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (radius > 0) {
            canvas.drawCircle(x, y, radius, paint);
        }
    }
}
