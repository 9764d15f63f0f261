package com.renlelia.qixin.ui.adapter;

import android.view.View;

/**
 * A tap on the PhotoView toggles full screen. The tap coordinates are ignored.
 */
class ImageBrowserAdapter$2
    implements uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener {

    ImageBrowserAdapter$2(final ImageBrowserAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onViewTap(final View view, final float v, final float v1) {
        adapter.toggleFullScreen();
    }

    final ImageBrowserAdapter adapter;
}
