/*
 * An ImageView that draws a centered percentage over its image while a send is neither complete
 * nor failed, and an error icon at its center when asked. setProgress only stores the value.
 * requestRedraw posts a message whose handler caps the value at 100 and invalidates. setState and
 * setSendCompleteStatus switch between the text and icon modes.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renlelia.xyjt.R;

public class SendLineProgressBar extends ImageView{

    private Paint bitmapPaint;
    private Matrix matrix;
    private Paint textPaint;
    private int color;
    private String tag = "LineProgressBar";
    private Context context;
    int progress = 0;
    public boolean sendComplete = false;
    public boolean failed = false;
    public boolean showIcon = false;

    /**
     * Created without a looper argument, so it runs on the looper of the thread that constructed
     * the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progress > 100) {
                progress = 100;
            }
            invalidate();
        };
    };
    public Bitmap errorBitmap;

    public SendLineProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray attributes = context.obtainStyledAttributes(attrs, com.renlelia.qixin.R.styleable.lineProgress);
        readAttributes(attributes);
        attributes.recycle();
        errorBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.transfer_error_blue);
        setImageResource(R.drawable.default_image);

        initPaint();
    }

    private void initPaint() {

        textPaint = new Paint();
        textPaint.setColor(color);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(24);

        matrix = new Matrix();
    }

    private void readAttributes(TypedArray attributes) {
        // Reads index 0 of the lineProgress styleable. The default -1, read as a color int, is
        // opaque white.
        color = attributes.getColor(0, -1);
    }

    
    public void setBitmap(Bitmap bitmap){
    	if(bitmap!=null){
    		setImageBitmap(bitmap);
    	}
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (!sendComplete && !failed) {
            Rect rect = new Rect();
            // Bounds are measured for the digits only, without the percent sign. The text is then
            // shifted 5 px left and drawn 25 px below the middle.
            textPaint.getTextBounds(String.valueOf(progress),
                    0,
                    String.valueOf(progress).length(),
                    rect);

            int x = (getWidth() / 2) - rect.centerX();
            canvas.drawText(String.valueOf(progress) + "%", x - 5, getHeight() / 2 + 25, textPaint);
        }

        if (showIcon) {
            // Offsets the icon so that its center meets the view's center.
            matrix.postTranslate(getWidth() / 2 - (errorBitmap.getWidth() / 2),
                    getHeight() / 2 - (errorBitmap.getHeight() / 2));
            canvas.drawBitmap(errorBitmap, matrix, bitmapPaint);
        }

        // postTranslate adds to earlier translations, so the matrix is reset after each draw.
        matrix.reset();
    }

    public void requestRedraw() {
        handler.sendEmptyMessage(0);
    }

    public int getProgress() {
        return progress;
    }

    public void setSendCompleteStatus(boolean complete) {
        // Marking completion clears the failed flag.
        this.failed = false;
        this.sendComplete = complete;
        this.invalidate();
    }

    public void setState(boolean failed,boolean showIcon){
        // Entering the failed or icon state clears completion, so the percentage text shows again
        // only when failed is false.
        this.sendComplete = false;
        this.failed = failed;
        this.showIcon = showIcon;
        this.invalidate();
    }

    public void setProgress(int percent) {
        // Neither clamped nor redrawn here. requestRedraw does both.
        this.progress = percent;
    }
}
