/*
 * Turns change notifications on any of a loader's URIs, including their descendants, into
 * onContentChanged calls on that loader, which then reloads immediately if started or at its next
 * start. BaseRawLoader registers it in onStartLoading, passing itself as both loader arguments,
 * and unregisters it in onReset. Callbacks run on the supplied handler, which by default is the
 * one the loader creates at construction.
 */
package com.renlelia.qixin.model.loaders;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;

/**
 * 监控loader提供的Uri，内容变化时通知loader。<br/>
 * 在{@link #registerObserver()}函数中注册，该Observer关联的Uri是
 * {@link #loaderRef}构造时提供的。
 */
public final class LoaderObserver extends ContentObserver {
    final BaseRawLoader                loader;
    final BaseRawLoader                loaderRef;

    /**
     * 构造函数，需要外部传入需要关联的loader
     */
    public LoaderObserver(BaseRawLoader loader, BaseRawLoader loaderRef, @Nullable Handler handler) {
        super(handler);

        this.loader     = loader;
        this.loaderRef  = loaderRef;
    }

    @Override
    public boolean deliverSelfNotifications() {
        // Returning true means onChange also fires for notifications caused by this observer
        // itself.
        return true;
    }

    @Override
    public void onChange(boolean selfChange) {
        // selfChange is ignored, and only loaderRef is notified.
        loaderRef.onContentChanged();
    }

    public void registerObserver() {
        Context   context;
        ContentResolver         contentResolver;

        context         = loaderRef.getContext();
        contentResolver = context.getContentResolver();

        // Unregistering first means repeated calls never register the observer twice. Null URIs
        // are skipped, and true also watches descendant URIs.
        contentResolver.unregisterContentObserver(this);
        for(Uri uri : loaderRef.getUris()){
            if(uri != null) {
                contentResolver.registerContentObserver(uri, true, this);
            }
        }
    }

    public void unregisterObserver() {
        loaderRef.getContext().getContentResolver().unregisterContentObserver(this);
    }
}
