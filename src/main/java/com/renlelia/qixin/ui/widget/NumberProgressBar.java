/*
 * Draws a thin horizontal progress bar with the integer percentage placed right after the reached
 * part. Sizes in dp and sp are turned into pixels once in the constructor. onMeasure asks only for
 * enough height for the text or the thicker bar. Each onDraw pass lays out the reached bar, the
 * text and the unreached bar from left to right. The setters clamp progress into 0..max and
 * invalidate, so the next draw shows the new values.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat horizontal progress bar with the percentage written at the head of the reached part:
 * reached bar, "NN%", then the unreached bar. The text can be hidden.
 */
public class NumberProgressBar extends View {

    public enum ProgressTextVisibility {
        Visible, Invisible
    }

    private int max = 100;
    private int progress = 0;

    private int reachedColor = 0xFF3498DB;
    private int unreachedColor = 0xFFCCCCCC;
    private int textColor = 0xFF3498DB;
    private float reachedBarHeight;
    private float unreachedBarHeight;
    private float textSize;
    private float textOffset;
    private boolean textVisible = true;

    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF reachedRect = new RectF();
    private final RectF unreachedRect = new RectF();

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Bar heights and the text offset scale with density; the text size scales with
        // scaledDensity, so it follows the user's font size setting.
        float density = getResources().getDisplayMetrics().density;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        reachedBarHeight = 1.5f * density;
        unreachedBarHeight = 1.0f * density;
        textSize = 10f * scaledDensity;
        textOffset = 3f * density;
        reachedPaint.setColor(reachedColor);
        unreachedPaint.setColor(unreachedColor);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The wanted height is the largest of the text size and the two bar heights, plus vertical
        // padding; the width always takes the spec's size.
        int wanted = (int) Math.max(textSize, Math.max(reachedBarHeight, unreachedBarHeight))
                + getPaddingTop() + getPaddingBottom();
        int height = resolveSize(wanted, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        float length = right - left;
        // For example, 200 px of width with no padding and progress 30 of max 100 gives reachedEnd
        // = 60.
        float reachedEnd = left + length * progress / (float) max;

        if (!textVisible) {
            reachedRect.set(left, centerY - reachedBarHeight / 2f, reachedEnd, centerY + reachedBarHeight / 2f);
            unreachedRect.set(reachedEnd, centerY - unreachedBarHeight / 2f, right, centerY + unreachedBarHeight / 2f);
            if (progress > 0) {
                canvas.drawRect(reachedRect, reachedPaint);
            }
            if (reachedEnd < right) {
                canvas.drawRect(unreachedRect, unreachedPaint);
            }
            return;
        }

        // Integer division truncates, so progress 2 of max 3 shows 66%.
        String text = (progress * 100 / max) + "%";
        float textWidth = textPaint.measureText(text);
        // The reached bar stops textOffset before reachedEnd and the text starts at reachedEnd; at
        // progress 0 both start at left, so no reached bar is drawn.
        float barEnd = reachedEnd - textOffset;
        if (progress == 0) {
            barEnd = left;
        }
        float textStart = progress == 0 ? left : barEnd + textOffset;
        // Near the end the text would run past the right edge, so it is pinned to end at right and
        // the bar is shortened to stay textOffset before it.
        if (textStart + textWidth > right) {
            textStart = right - textWidth;
            barEnd = textStart - textOffset;
        }
        if (barEnd > left) {
            reachedRect.set(left, centerY - reachedBarHeight / 2f, barEnd, centerY + reachedBarHeight / 2f);
            canvas.drawRect(reachedRect, reachedPaint);
        }
        // ascent is negative, so subtracting half of descent plus ascent from centerY puts the
        // text's vertical middle on the bar's centre line.
        float textY = centerY - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, textStart, textY, textPaint);
        float unreachedStart = textStart + textWidth + textOffset;
        if (unreachedStart < right) {
            unreachedRect.set(unreachedStart, centerY - unreachedBarHeight / 2f, right, centerY + unreachedBarHeight / 2f);
            canvas.drawRect(unreachedRect, unreachedPaint);
        }
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // A non-positive max is ignored, which keeps the divisions by max in onDraw defined;
        // lowering max pulls progress down with it.
        if (max > 0) {
            this.max = max;
            this.progress = Math.min(progress, max);
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    /** Values outside 0..max are clamped. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setProgressTextVisibility(ProgressTextVisibility visibility) {
        textVisible = visibility == ProgressTextVisibility.Visible;
        invalidate();
    }
}
