/*
 * Image view whose height is computed from its width and a width-to-height ratio, which defaults
 * to 1.8. Only the two-argument constructor reads the ratio from XML.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 按固定宽高比计算高度的ImageView
 */
public class FixRatioImageView  extends ImageView {

    /**
     * Width divided by height; a value of 0 would make the computed height overflow.
     */
    private float aspectRatio = 1.8f;

    public FixRatioImageView(Context context){
        super(context);
    }

    public FixRatioImageView(Context context, AttributeSet attrs) {
        super(context,attrs);

        TypedArray a=context.getTheme().obtainStyledAttributes(
            attrs,
            com.renlelia.qixin.R.styleable.FixRatioImageView,
            0, 0);

        try {
            // Index 0 of the FixRatioImageView styleable; if it is absent, 1.8 is kept.
            aspectRatio = a.getFloat(0, aspectRatio);
        } finally {
            a.recycle();
        }

    }

    public FixRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // For an UNSPECIFIED width the size from super.onMeasure is kept.
        if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.AT_MOST
                || View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY) {
            final int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // For example, a width of 900 gives 900 / 1.8 = 500. The height spec is ignored, so
            // the height can exceed the space the parent offered.
            final int height = Math.round(width / aspectRatio);
            setMeasuredDimension(width, height);
        }
    }
}
