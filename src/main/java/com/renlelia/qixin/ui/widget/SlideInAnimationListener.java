/*
 * Listens to the list's slide-in animation, reaching the popup through SlideInAnimatorListener and
 * its ShowLayoutListener host.
 */
package com.renlelia.qixin.ui.widget;

import android.view.animation.Animation;

class SlideInAnimationListener implements Animation.AnimationListener {
    final SlideInAnimatorListener host;

    SlideInAnimationListener(SlideInAnimatorListener host){
        this.host = host;
    }
    @Override
    public void onAnimationEnd(Animation animation) {
        // The show animation is over, so dismiss() may run again.
        host.host.popup.dismissing = false;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Tells the popup's listener as soon as the list starts sliding in, so setListener must
        // have been called by then.
        host.host.popup.listener.onShow();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
