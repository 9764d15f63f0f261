/*
 * Finishes dismissal when the list's slide-out animation ends.
 */
package com.renlelia.qixin.ui.widget;

import android.view.animation.Animation;

class SlideOutAnimationListener implements Animation.AnimationListener {
    final SlideOutAnimatorListener host;

    SlideOutAnimationListener(SlideOutAnimatorListener host){
        this.host = host;
    }
    @Override
    public void onAnimationEnd(Animation animation) {
        // The guard is cleared before the real close so the next show/dismiss cycle starts clear,
        // and dismissWithoutAnimation then closes the window without going through the animated
        // path again.
        host.popup.dismissing = false;
        host.popup.dismissWithoutAnimation();
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
