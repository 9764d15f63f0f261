package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The "current/total" counter shown over the image browser: white centred text with a dark
 * shadow, so it stays readable on light pictures.
 */
public class ImageCountTextView extends TextView {

    public ImageCountTextView(Context context) {
        this(context, null);
    }

    public ImageCountTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageCountTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setShadowLayer(2f, 1f, 1f, 0xAA000000);
    }
}
