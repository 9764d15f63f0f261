/*
 * Dims the whole view with a translucent black overlay and cuts a transparent circle of 155 dp
 * radius out of its center, so content behind shows through a round window. onDraw paints the
 * overlay and the circle into an offscreen bitmap and then draws that bitmap onto the view's
 * canvas. The bitmap is created again when the view size changes; otherwise resetMask wipes it and
 * it is reused.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ClipView extends View {

    private Paint clearPaint;
    private Paint overlayPaint;
    private Paint strokePaint;
    private Canvas maskCanvas;
    private Bitmap maskBitmap;
    private Context context;
    private RectF clipRect;

    public ClipView(Context context) {
        this(context, null);
        this.context = context;
    }

    public ClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.strokePaint = new Paint();
        this.overlayPaint = new Paint();
        // Alpha 185 of 255 leaves content behind the dimmed area about 27% visible.
        this.overlayPaint.setARGB(185, 0, 0, 0);
        this.clearPaint = new Paint();
        // The circle is drawn onto overlay pixels that are already opaque, and XOR of two opaque
        // pixels gives alpha 0, which leaves a hole.
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

        this.strokePaint = new Paint();
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setColor(0xFFFFFFFF);
        this.strokePaint.setStrokeWidth(3.0F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int radius = dp(this.context, 155.0F);
        // The bitmap is sized from the view and reused on later draws while the view size
        // stays the same.
        if (this.maskBitmap == null || this.maskBitmap.getWidth() != width || this.maskBitmap.getHeight() != height) {
            this.maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            resetMask();
        }
        this.maskCanvas = new Canvas(this.maskBitmap);
        this.clipRect = new RectF(0.0F, 0.0F, getWidth(), getHeight());
        this.maskCanvas.drawRect(this.clipRect, this.overlayPaint);
        // The center uses integer division, so for odd sizes it rounds down by half a pixel.
        this.maskCanvas.drawCircle(width / 2, height / 2, radius, this.clearPaint);
        canvas.drawBitmap(this.maskBitmap, null, this.clipRect, new Paint());
    }

    /**
     * Rounds dp to whole pixels: 155 dp at density 2.0 gives 155*2+0.5 = 310.5, truncated to 310.
     */
    public static int dp(Context context, float value) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (value * density + 0.5F);
    }

    /**
     * Only reached once a bitmap exists, so maskCanvas from the previous draw is set. CLEAR wipes
     * the old overlay so it does not build up. clearPaint is then left in DST_OUT, which also
     * removes the overlay where the circle is drawn.
     */
    private void resetMask() {
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.maskCanvas.drawPaint(this.clearPaint);
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        this.maskCanvas.drawColor(android.graphics.Color.TRANSPARENT);
    }

}
