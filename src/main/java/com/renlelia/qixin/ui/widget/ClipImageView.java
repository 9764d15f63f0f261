package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Image view for cutting an avatar: the picture is fitted to the view, can be moved and zoomed
 * (ClipGestureListener), and clip() returns the square around the circle that ClipView leaves
 * open in the middle of the screen.
 */
public class ClipImageView extends ImageView implements ViewTreeObserver.OnGlobalLayoutListener {

    /** Radius of ClipView's hole, in dp. */
    private static final float CLIP_RADIUS_DP = 155.0F;

    float minScale = 1.0f;
    float midScale = 2.0f;
    float maxScale = 4.0f;

    /** The fit of the drawable into the view, set once per drawable. */
    private final Matrix baseMatrix = new Matrix();
    /** The user's zoom and moves on top of the fit. */
    final Matrix scaleMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] matrixValues = new float[9];

    private boolean fitted = false;
    private ClipGestureListener gestureListener;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setScaleType(ScaleType.MATRIX);
        gestureListener = new ClipGestureListener(this, context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onGlobalLayout() {
        if (!fitted) {
            fitDrawable();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitted = false;
        fitDrawable();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitted = false;
        fitDrawable();
    }

    /**
     * Scales the drawable so it covers the clip circle at least, centred in the view. The zoom
     * steps become 1, 2 and 4 times that fit.
     */
    private void fitDrawable() {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        if (drawable == null || width == 0 || height == 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        float clipSize = Math.min(2 * clipRadius(), Math.min(width, height));
        float scale = Math.max(clipSize / dw, clipSize / dh);
        // Small pictures are not blown up beyond covering the view width.
        scale = Math.max(scale, Math.min((float) width / dw, (float) height / dh));
        baseMatrix.reset();
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((width - dw * scale) / 2f, (height - dh * scale) / 2f);
        scaleMatrix.reset();
        fitted = true;
        applyScaleMatrix();
    }

    private float clipRadius() {
        return ClipView.dp(getContext(), CLIP_RADIUS_DP);
    }

    /** The user's zoom relative to the fit. */
    public final float getScale() {
        scaleMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /** Shows the drawable through the fit plus the user's zoom and moves. */
    final void applyScaleMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(scaleMatrix);
        setImageMatrix(drawMatrix);
    }

    /** Runs the step on the next animation frame. */
    final void postOnAnimationCompat(View view, Runnable runnable) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.postOnAnimation(runnable);
        } else {
            view.postDelayed(runnable, 16L);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureListener.handleTouch(event);
    }

    /**
     * The part of the picture under the clip circle, as a square bitmap the size of the circle.
     */
    public Bitmap clip() {
        int width = getWidth();
        int height = getHeight();
        int size = (int) (2 * clipRadius());
        size = Math.max(1, Math.min(size, Math.min(width, height)));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-(width - size) / 2f, -(height - size) / 2f);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            canvas.concat(getImageMatrix());
            drawable.draw(canvas);
        }
        return bitmap;
    }
}
