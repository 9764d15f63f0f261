/*
 * Update listener that ShowLayoutListener adds to the popup's fade-in animator, keeping that
 * listener as its host.
 */
package com.renlelia.qixin.ui.widget;

import android.animation.ValueAnimator;

class FadeInUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ShowLayoutListener host;

    FadeInUpdateListener(ShowLayoutListener host){
        this.host = host;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

    }
}
