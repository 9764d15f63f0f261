/*
 * Starts the popup's show animation once its list has been laid out. It reads the list height,
 * fades the container in over 500 ms and, through SlideInAnimatorListener, slides the list down
 * from that distance above its place.
 */
package com.renlelia.qixin.ui.widget;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

class ShowLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SmileyPopup popup;
    final RecyclerView recyclerView;
    final LinearLayout layout;

    ShowLayoutListener(SmileyPopup popup, RecyclerView recyclerView, LinearLayout layout){
        this.popup = popup;
        this.recyclerView = recyclerView;
        this.layout = layout;
    }

    @Override
    public void onGlobalLayout() {
        // The height is only known after layout, and it becomes the slide-in distance.
        int height = recyclerView.getHeight();

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(layout, "alpha", 0, 1);
        fadeIn.setDuration(500);
        fadeIn.addUpdateListener(new FadeInUpdateListener(this));
        fadeIn.addListener(new SlideInAnimatorListener(this, height));
        fadeIn.start();
        // Unregisters itself so the show animation starts only on the first layout pass.
        recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
