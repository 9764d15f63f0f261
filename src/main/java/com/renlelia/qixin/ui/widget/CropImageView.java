/*
 * Shows an image, with two modes. In choose mode (0) it marks a centered square, with a side of
 * half the view height, using a white border and half-transparent masks over the rest. In view
 * mode (1), the default, the chosen area is the whole view and nothing extra is drawn.
 * layoutCropArea computes the rectangles from the measured size, so it must run after measurement;
 * setMode calls it and redraws. getSubsetBitmap captures the root view and cuts out the chosen
 * area, mapping view coordinates into the capture.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import pl.droidsonroids.gif.GifImageView;

/**
 * A view for cropping image.
 */
public class CropImageView extends GifImageView {
    private static final String TAG = CropImageView.class.getSimpleName();
    // rect
    private RectF viewRect = null;
    private RectF cropRect = null;
    private RectF chooseArea = null;
    // a paint for rect
    private Paint borderPaint = null;
    // masks
    private RectF maskLeft = null;
    private RectF maskRight = null;
    private RectF maskTop = null;
    private RectF maskBottom = null;
    private Paint maskPaint = null;
    /**
     * 0 selects the centered square, and any other value uses the whole view.
     */
    private int mode = 1;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public void initPaints() {
        cropRect = new RectF();
        viewRect = new RectF();
        borderPaint = new Paint();
        borderPaint.setColor(0xffff0000);
        borderPaint.setStyle(Paint.Style.STROKE);
        chooseArea = new RectF();
        maskLeft = new RectF();
        maskRight = new RectF();
        maskTop = new RectF();
        maskBottom = new RectF();
        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);
        // Paint starts black, so this gives a half-transparent black mask.
        maskPaint.setAlpha(0x7f);
    }

    public void layoutCropArea() {
        // Before measurement the sizes are zero, and every rectangle collapses to an empty one at
        // the origin.
        int length = getMeasuredHeight() / 2;
        Log.d(TAG, "rootW:" + getRootView().getWidth() + " meaW:" + getMeasuredWidth());
        // Centers a square of side length. For a 1080x800 view, length is 400, left is
        // 1080-400-340 = 340 and top is 800-400-200 = 200, giving right 740 and bottom 600.
        cropRect.set(getMeasuredWidth() - length - (getMeasuredWidth() - length) / 2,
                getMeasuredHeight() - length -
                        (getMeasuredHeight() - length) / 2,
                getMeasuredWidth() - length - (getMeasuredWidth() - length) / 2 + length,
                length + (getMeasuredHeight() - length - (getMeasuredHeight() - length) / 2)
        );
        viewRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        if (mode == 0) {
            // A copy, so later changes to chooseArea leave cropRect unchanged.
            chooseArea = new RectF(cropRect);
            updateMasks();
        } else {
            chooseArea = new RectF(viewRect);
        }
    }

    /**
     * @param action 0 - choose area; 1 - view only
     */
    public void setMode(int action) {
        this.mode = action;
        this.layoutCropArea();
        this.invalidate();
    }

    public Bitmap getSubsetBitmap() {

        // x and y index into the root capture, which starts below the status bar: chooseArea is
        // moved by this view's place in the window (the root starts at the window's origin) and
        // up by the status bar height that captureView cuts off.
        int[] location = new int[2];
        getLocationInWindow(location);
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        // x,y,w,h
        int x = (int) chooseArea.left + location[0];
        // w and h come out as the area's width and height truncated to whole pixels.
        int w = (int) (x + (chooseArea.right - chooseArea.left)) - x;
        int y = (int) chooseArea.top + location[1] - frame.top;
        int h = (int) (y + (chooseArea.bottom - chooseArea.top)) - y;

        updateMasks();
        Bitmap rootView = captureView(this.getRootView());
        // createBitmap throws if x, y, w or h reach outside the captured bitmap.
        Bitmap subsetBitmap = Bitmap.createBitmap(rootView, x, y, w, h);
        return subsetBitmap;
    }

    public RectF getChooseArea() {
        return this.chooseArea;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mode == 0) {
            // The border is white on every draw, replacing the red set in initPaints.
            borderPaint.setColor(0xffffffff);
            canvas.drawRect(chooseArea, borderPaint);
            canvas.drawRect(maskLeft, maskPaint);
            canvas.drawRect(maskRight, maskPaint);
            canvas.drawRect(maskTop, maskPaint);
            canvas.drawRect(maskBottom, maskPaint);
        }
    }

    /**
     * Four bands around chooseArea. Left and right span the full view height, while top and bottom
     * span only the area's width, so the bands do not overlap.
     */
    public void updateMasks() {
        maskLeft.set(viewRect.left, viewRect.top, chooseArea.left, viewRect.bottom);
        maskRight.set(chooseArea.right, viewRect.top, viewRect.right, viewRect.bottom);
        maskTop.set(chooseArea.left, viewRect.top, chooseArea.right, chooseArea.top);
        maskBottom.set(chooseArea.left, chooseArea.bottom, chooseArea.right, viewRect.bottom);
    }

    /**
     * Copies the view's drawing cache without its top frame.top rows, the status bar height, so
     * the result starts at the top of the visible window. The drawing cache is released
     * afterwards.
     */
    private static Bitmap captureView(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bmp = view.getDrawingCache();
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        bmp = Bitmap.createBitmap(bmp, 0, statusBarHeight, view.getWidth(), view.getHeight() - statusBarHeight);
        view.destroyDrawingCache();
        return bmp;
    }
}
