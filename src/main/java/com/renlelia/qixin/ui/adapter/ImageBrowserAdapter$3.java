package com.renlelia.qixin.ui.adapter;

import android.view.View;

/**
 * A click on the subsampling view toggles full screen, the same as a PhotoView tap.
 */
class ImageBrowserAdapter$3
    implements View.OnClickListener {

    ImageBrowserAdapter$3(final ImageBrowserAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(final View v) {
        adapter.toggleFullScreen();
    }

    final ImageBrowserAdapter adapter;
}
