// Stand-in for the Umeng social share SDK (com.umeng.socialize, service not rebuilt): an image to share, from a resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {

    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
