/*
 * Moves a ClipImageView's zoom toward a target by repeated small scale steps around a focal point,
 * reposting itself through the view each frame until the target is passed, then snapping exactly
 * to it.
 */
package com.renlelia.qixin.ui.widget;

/**
 * 缩放动画.
 */
class ZoomAnimation implements Runnable {

    private final float targetScale;
    final ClipImageView view;
    private final float focalX,focalY;
    private final float scaleStep;

    public ZoomAnimation(ClipImageView view, float currentScale, float targetScale, float focalX, float focalY) {
        this.view = view;
        this.targetScale = targetScale;
        this.focalX = focalX;
        this.focalY = focalY;

        // Each step changes the scale by 7 percent. Equal scales take the shrink step, so the
        // first run goes below the target and the snap then restores it.
        if (currentScale < targetScale) {
            this.scaleStep = 1.07f;
        } else {
            this.scaleStep = 0.93f;
        }
    }

    @Override
    public void run() {
        view.scaleMatrix.postScale(scaleStep,scaleStep, focalX, focalY);
        view.applyScaleMatrix();

        float scale = view.getScale();
        // For example, going from 1.0 to 2.0 takes 11 steps and reaches about 2.105, then the snap
        // scales by about 0.95.
        if ((scaleStep > 1f && scale < targetScale)
                || (scaleStep<1f && targetScale<scale)) {
            view.postOnAnimationCompat(view, this);
        } else {
            // snap exactly to the target scale on the last step
            float deltaScale = targetScale/scale;
            view.scaleMatrix.postScale(deltaScale, deltaScale, focalX, focalY);
            view.applyScaleMatrix();
        }
    }
}
