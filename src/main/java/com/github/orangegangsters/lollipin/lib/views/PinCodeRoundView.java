/*
 * Shows the dots as ImageViews that share two drawables, one empty and one full. rebuild creates
 * one view per PIN position, and refresh swaps the drawables to show the filled count. The default
 * dots are made in code from GradientDrawable and can be replaced.
 */
package com.github.orangegangsters.lollipin.lib.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The row of PIN dots: as many as the PIN length, the first refresh(n) of them full.
 */
public class PinCodeRoundView extends LinearLayout {

    private int pinLength = 4;
    private int filled = 0;
    private Drawable emptyDot;
    private Drawable fullDot;

    public PinCodeRoundView(Context context) {
        this(context, null);
    }

    public PinCodeRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The drawables must exist before rebuild, whose refresh assigns them.
        emptyDot = dot(Color.TRANSPARENT);
        fullDot = dot(Color.DKGRAY);
        rebuild();
    }

    private GradientDrawable dot(int fill) {
        // Dots are 14 dp wide with a ring about one eighth of that: at density 2 they are 28 px
        // with a 3 px ring, and the ring is never thinner than 1 px.
        int size = Math.round(14 * getResources().getDisplayMetrics().density);
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(fill);
        d.setStroke(Math.max(1, size / 8), Color.DKGRAY);
        d.setSize(size, size);
        return d;
    }

    public void setPinLength(int length) {
        pinLength = length;
        rebuild();
    }

    /**
     * Reapplies the current count so the new drawable shows at once.
     */
    public void setEmptyDotDrawable(Drawable drawable) {
        emptyDot = drawable;
        refresh(filled);
    }

    public void setFullDotDrawable(Drawable drawable) {
        fullDot = drawable;
        refresh(filled);
    }

    private void rebuild() {
        removeAllViews();
        int margin = Math.round(8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pinLength; i++) {
            ImageView dotView = new ImageView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            addView(dotView, lp);
        }
        // Keeps the earlier count, clamped to the new length.
        refresh(filled);
    }

    /** Shows the first count dots as full. */
    public void refresh(int count) {
        // Clamped to 0..pinLength: refresh(6) with length 4 fills 4 dots, and refresh(-1) fills
        // none.
        filled = Math.max(0, Math.min(count, pinLength));
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageDrawable(i < filled ? fullDot : emptyDot);
        }
    }

    public int getFilledCount() {
        return filled;
    }
}
