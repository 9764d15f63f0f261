package com.renlelia.qixin.ui.widget.progress;

import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * The output reaches its end by input 0.5, for example 0.25 reads the base curve at 0.5.
 */
class DoubleSpeedInterpolator extends AccelerateDecelerateInterpolator{
    @Override
    public float getInterpolation(float input) {
        // Runs the curve at double speed and holds at the end for the second half.
        return super.getInterpolation(Math.min(1f,2f*input));
    }
}
