package com.renlelia.qixin.utils;

import android.content.Context;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renlelia.qixin.model.utils.log.LogWrapper;

// 查日志用的监听器
public class GlideImageLoader$LoggingListener<T, R> implements RequestListener<T, R> {

    private Context context;
    
    @Override
    public boolean onException(Exception exception, T model, Target<R> target, boolean isFirstResource) {
        Context context = this.context;
        // The scene tag is set only around the report and cleared right after.
        LogWrapper.applySceneTag(context, 3087);
        LogWrapper.reportException(exception);
        LogWrapper.clearSceneTag(context);
        // Returning false lets Glide continue its own error handling, such as showing the error
        // drawable.
        return false;
    }

    @Override
    public boolean onResourceReady(R resource, T model, Target<R> target,
            boolean isFromMemoryCache, boolean isFirstResource) {
        // False lets Glide deliver the resource to the target as usual.
        return false;
    }

}
