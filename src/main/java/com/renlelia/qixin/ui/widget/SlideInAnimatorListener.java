/*
 * Chains the slide-in onto the fade-in animator. When the fade starts, it runs a 500 ms view
 * animation that moves the list from offset pixels above its place down to it, so the fade and the
 * slide play together.
 */
package com.renlelia.qixin.ui.widget;

import android.animation.Animator;
import android.view.animation.TranslateAnimation;

class SlideInAnimatorListener implements Animator.AnimatorListener {
    final ShowLayoutListener host;
    final int offset;

    SlideInAnimatorListener(ShowLayoutListener host, int offset){
        this.host = host;
        this.offset = offset;
    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {
        TranslateAnimation slide = new TranslateAnimation(0, 0, -offset, 0);
        slide.setDuration(500);
        slide.setAnimationListener(new SlideInAnimationListener(this));
        host.recyclerView.startAnimation(slide);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Releases the dismiss guard if the fade-in is cancelled, so dismiss() is not blocked for
        // good.
        host.popup.dismissing = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {}
}
