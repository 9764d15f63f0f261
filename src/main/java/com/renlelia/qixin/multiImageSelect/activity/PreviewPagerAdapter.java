/*
 * Supplies the preview ViewPager with one zoomable PhotoView page per path in the owning
 * activity's paths list, loading each image through Glide.
 */
package com.renlelia.qixin.multiImageSelect.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.renlelia.xyjt.R;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

class PreviewPagerAdapter extends PagerAdapter {
    final PreviewPicturesActivity activity;

    PreviewPagerAdapter(PreviewPicturesActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Reads the activity's list live, so paths must be set before the adapter is attached.
        return activity.paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(activity,R.layout.item_image,null);
        final PhotoView photoView = (PhotoView) view.findViewById(R.id.iv_pic);
        File imageFile = new File(activity.paths.get(position));
        // Each image is scaled to fit within 800 by 1500 pixels, and the error drawable doubles as
        // the placeholder.
        Glide.with(activity).load(imageFile)
                    .placeholder(R.drawable.default_error)
                    .fitCenter()
                    .override(800, 1500)
                    .error(R.drawable.default_error)
                    .into(photoView);
        // The inflated root itself is the page key, which is why isViewFromObject compares by
        // equality and destroyItem removes that same view.
        container.addView(view,0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        System.gc();
    }
}
