// Stand-in for material-dialogs' com.afollestad.materialdialogs.progress.CircularProgressDrawable
// (in no served version of the library): an indeterminate spinner of the given colour and stroke
// width, an arc that grows and shrinks while it turns. Animatable, so a ProgressBar starts it.
package com.afollestad.materialdialogs.progress;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

public class CircularProgressDrawable extends Drawable implements Animatable {

    private static final int MIN_SWEEP = 20;
    private static final int MAX_SWEEP = 290;
    private static final long CYCLE_MS = 1333;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final float borderWidth;
    private final ValueAnimator animator;
    private float fraction;

    public CircularProgressDrawable(int color, float borderWidth) {
        this.borderWidth = borderWidth;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(CYCLE_MS * 2);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        // first half of the cycle the arc grows, second half it shrinks from its tail
        float phase = fraction * 2f;
        float sweep;
        float start = 360f * fraction * 2f;
        if (phase < 1f) {
            sweep = MIN_SWEEP + (MAX_SWEEP - MIN_SWEEP) * phase;
        } else {
            sweep = MAX_SWEEP - (MAX_SWEEP - MIN_SWEEP) * (phase - 1f);
            start += (MAX_SWEEP - MIN_SWEEP) * (phase - 1f);
        }
        canvas.drawArc(bounds, start - 90f, sweep, false, paint);
    }

    @Override
    protected void onBoundsChange(Rect b) {
        super.onBoundsChange(b);
        float inset = borderWidth / 2f + 0.5f;
        bounds.set(b.left + inset, b.top + inset, b.right - inset, b.bottom - inset);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }
}
