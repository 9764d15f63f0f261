/*
 * Image view that reports a transfer in progress. While neither complete nor failed, onDraw writes
 * the percentage over the image near its center. On error it draws an error bitmap centered in the
 * view. When complete with the GIF flag set, it draws a badge in the bottom-right corner inside
 * the padding. Callers store a value with setProgress and then call refresh, which caps it at 100
 * through the handler and invalidates the view.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renlelia.xyjt.R;

public class ReceiveLineProgressBar extends ImageView {
    private String tag = "ReceiveLineProgressBar";
    private int textColor;
    /**
     * Only the handler caps this at 100; nothing clamps negative values.
     */
    int progress = 0; //进度
    public boolean revComplete = false;
    private boolean transferError = false;
    private boolean gifFlag = false;
    private Context context = null;

    private Paint textPaint;

    Paint bitmapPaint;
    Matrix matrix;

    public Bitmap errorBitmap;
    public Bitmap defaultBitmap;
    public Bitmap gifBitmap;

    /**
     * The handler is bound to the looper of the thread that constructs the view, so clamping and
     * invalidate run on that thread.
     */
    private Handler handler = new Handler() { //刷新

        @Override
        public void handleMessage(Message msg) {
            if (progress > 100)
                progress = 100;

            invalidate();
        }
    };

    public ReceiveLineProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Index 1 of the lineProgress styleable supplies the text color, default white.
        TypedArray attributes = context.obtainStyledAttributes(attrs, com.renlelia.qixin.R.styleable.lineProgress);
        readAttributes(attributes);
        attributes.recycle();
        // Each instance decodes all three bitmaps from resources once, in the constructor.
        errorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transfer_error_blue);
        defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_image);
        gifBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gif_bmp);
        setImageResource(R.drawable.default_image);
        initPaints();
    }

    private void initPaints() {
        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        // Paint.setTextSize takes pixels, so the text is 24px on every screen density.
        textPaint.setTextSize(24);

        matrix = new Matrix();
        bitmapPaint = new Paint();
    }

    private void readAttributes(TypedArray attributes) {
        textColor = attributes.getColor(1, Color.WHITE);
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 在ImageView 中心绘制进度
        if(!revComplete && !transferError) {
            Rect rect = new Rect();
            // Bounds are measured for the number without the % sign. Example: a 200px-wide view
            // and text bounds centered at x=15 start the text at x=85.
            textPaint.getTextBounds(String.valueOf(progress), 0, String.valueOf(progress).length(), rect);
            int offsetWidth = rect.centerX();
            int offsetHeight = rect.centerY();

            int startWidth = getWidth() / 2 - offsetWidth;
            int endHeight = getHeight() / 2 - offsetHeight;
            // The baseline sits a fixed 25px below the vertical center rather than using the
            // measured height.
            canvas.drawText(progress + "%", startWidth, getHeight() / 2 + 25, textPaint);
        }

        if (transferError) {
            // Depends on the matrix having been reset at the end of the previous onDraw. Example:
            // a 200x200 view and a 48x48 bitmap translate it to (76, 76).
            matrix.postTranslate(getWidth()/2 - errorBitmap.getWidth()/2, getHeight()/2 - errorBitmap.getHeight()/2);
            canvas.drawBitmap(errorBitmap, matrix, bitmapPaint);
        }

        if (revComplete && gifFlag) {
            matrix.reset();
            // Puts the badge's bottom-right corner at the view's bottom-right, inset by the right
            // and bottom padding.
            matrix.postTranslate(getWidth() - gifBitmap.getWidth() - getPaddingRight(), getHeight() - gifBitmap.getHeight() - getPaddingBottom());
            canvas.drawBitmap(gifBitmap, matrix, bitmapPaint);
        }

        // Returns the matrix to identity so the next draw's translation starts from zero.
        matrix.reset();
    }

    public void refresh() {
        // Only posts a message; the value must already be stored through setProgress.
        handler.sendEmptyMessage(0);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setRevCompleteStatus(boolean rev) {
        this.revComplete = rev;
        // Clears the error flag, so after this call only completion state decides what is drawn.
        transferError = false;
        invalidate();
    }

    /**
     * 下载传送错误
     */
    public void setTransferError(boolean error) {
        this.revComplete = false;
        this.transferError = error;
        invalidate();
    }

    public void setNeed2ResumeRecv(boolean need) {
        // With need true, both flags are set: the percentage is skipped, the error bitmap is
        // drawn, and the GIF badge too if gifFlag is set.
        revComplete = true;
        transferError = need;
        invalidate();
    }

    public void setGifFlag(boolean modeFlag) {
        // No invalidate here; the flag takes effect on the next draw.
        this.gifFlag = modeFlag;
    }
}
