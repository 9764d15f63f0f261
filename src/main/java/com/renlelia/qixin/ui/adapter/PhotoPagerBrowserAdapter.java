/*
 * Pages through local images in a ViewPager, decoding each file from its path into a zoomable
 * PhotoView. With more than one image the page count becomes Integer.MAX_VALUE and positions wrap
 * modulo the list size, so paging never ends. Each page is built in instantiateItem, added to the
 * pager, and removed again in destroyItem.
 */
package com.renlelia.qixin.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renlelia.qixin.imageedit.BitmapUtil;
import com.renlelia.qixin.service.NonTextImage;
import com.renlelia.qixin.ui.widget.PhotoView;
import com.renlelia.xyjt.R;

import java.util.List;

public class PhotoPagerBrowserAdapter extends PagerAdapter {
    private Context context;
    private List<NonTextImage> images;

    public PhotoPagerBrowserAdapter(Context context, List<NonTextImage> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // With 3 images the pager sees Integer.MAX_VALUE pages. With one image it sees 1, and with
        // none it sees 0, so createPageView never runs on an empty list.
        return images.size() > 1 ? Integer.MAX_VALUE : images.size();
    }
    @Override
    public Object instantiateItem(ViewGroup parent, int position) {
        return createPageView(parent, position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public View createPageView(ViewGroup parent, int position) {
        View photoView = LayoutInflater.from(context).inflate(R.layout.photo_broswer_item, null);
        // Wraps the pager position onto the list: with 3 images, position 7 gives 7 % 3 = 1, the
        // second image.
        NonTextImage image = images.get(position % images.size());
        PhotoView zoomableDraweeView = (PhotoView) photoView.findViewById(R.id.image);
        // The same path is read twice: once to decode the bitmap and once to rotate it by the
        // file's EXIF orientation.
        Bitmap bmp = BitmapUtil.decodeBitmapFromSdCard(image.getPath(), 1024);
        zoomableDraweeView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        zoomableDraweeView.setBitmap(BitmapUtil.rotateBitmapByExif(bmp, image.getPath()));
        ((ViewPager) parent).addView(photoView);
        return photoView;
    }


    @Override
    public void destroyItem(ViewGroup parent, int position, Object object) {
        parent.removeView((View) object);
    }

}
