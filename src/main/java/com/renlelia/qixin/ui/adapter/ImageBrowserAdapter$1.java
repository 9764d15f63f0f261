package com.renlelia.qixin.ui.adapter;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

class ImageBrowserAdapter$1
    extends SubsamplingScaleImageView.DefaultOnImageEventListener {

    ImageBrowserAdapter$1(final ImageBrowserAdapter adapter, final SubsamplingScaleImageView subsamplingScaleImageView) {
        super();
        this.adapter = adapter;
        this.imageView = subsamplingScaleImageView;

    }

    /**
     * The current scale becomes the minimum, so the image cannot be zoomed out past it. The
     * maximum is the largest of 10, three times the minimum, and source width over view width (an
     * int division). Example: min 0.5 with 4000 px shown in 1000 px gives max(1.5, 4) = 4, then
     * max(10, 4) = 10.
     */
    @Override
    public void onReady() {
        imageView.setMinScale(imageView.getScale());
        float max = Math.max(3 * imageView.getMinScale(), imageView.getSWidth() / imageView.getWidth());
        imageView.setMaxScale(Math.max(10.0f, max));
        imageView.resetScaleAndCenter();
    }

    @Override
    public void onImageLoaded() {

    }

    final ImageBrowserAdapter adapter;
    final SubsamplingScaleImageView imageView;
}
