/*
 * Chains the slide-out onto the fade-out animator that SmileyPopup.dismiss() starts. When the fade
 * starts, it moves the list up by offset pixels over 500 ms, and the view animation's listener
 * closes the window at the end.
 */
package com.renlelia.qixin.ui.widget;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.animation.TranslateAnimation;

class SlideOutAnimatorListener implements Animator.AnimatorListener {
    final SmileyPopup popup;
    final int offset;
    final RecyclerView recyclerView;

    SlideOutAnimatorListener(SmileyPopup popup, int offset, RecyclerView recyclerView){
        this.popup = popup;
        this.offset = offset;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {
        TranslateAnimation slideOut = new TranslateAnimation(0, 0, 0, -offset);
        slideOut.setDuration(500);
        slideOut.setAnimationListener(new SlideOutAnimationListener(this));
        recyclerView.startAnimation(slideOut);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Releases the dismiss guard if the fade-out is cancelled, so dismiss() can be tried
        // again.
        popup.dismissing = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {}
}
