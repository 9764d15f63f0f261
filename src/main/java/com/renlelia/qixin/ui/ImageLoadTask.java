/*
 * Loads the image list for a conversation off the UI thread and finds where the requested image
 * sits in it. It then switches the activity from its loading layout to the pager. The results are
 * written into the activity's images and currentIndex fields instead of being returned.
 */
package com.renlelia.qixin.ui;

import android.os.AsyncTask;
import android.view.View;

import com.renlelia.qixin.providers.NonTextMessageStore;
import com.renlelia.qixin.service.NonTextImage;

/**
 * 异步加载图片
 *
 */
class ImageLoadTask extends AsyncTask<Void, Void, Object> {

    final ImagePagerBrowserActivity activity;

    ImageLoadTask(ImagePagerBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Void... params) {

        return loadImageList(params);
    }

    protected Object loadImageList(Void... params) {
        // Loading is skipped when activity.loadTask reports that it was cancelled.
        if (!activity.loadTask.isCancelled()) {
            activity.images = NonTextMessageStore.getInstance(activity).getImages(activity, activity.participantJid);
            // 设定当前显示的图片index
            for (NonTextImage image : activity.images) {
                // currentIndex counts up from its existing value once per image before the match.
                // With images A, B, C and imageId B, it advances by 1. With no match, it advances
                // by the list size.
                if (image.getId().equals(activity.imageId)) {
                    break;
                }
                activity.currentIndex++;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        activity.loadingLayout.setVisibility(View.GONE);
        activity.browserLayout.setVisibility(View.VISIBLE);
        activity.setupPager();
    }
}
