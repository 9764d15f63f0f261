/*
 * Update listener that SmileyPopup.dismiss() adds to the fade-out animator, keeping a reference to
 * the popup.
 */
package com.renlelia.qixin.ui.widget;

import android.animation.ValueAnimator;

class FadeOutUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final SmileyPopup popup;

    FadeOutUpdateListener(SmileyPopup popup){
        this.popup = popup;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

    }
}
