/*
 * Mutable pair of a Glide download-only loader and its completion listener, which receives a File.
 * Keeping them together lets both be stored and released at once.
 */
package com.renlelia.qixin.ui.adapter;

import android.support.v4.content.Loader;

import com.renlelia.qixin.utils.GlideImageLoader;

import java.io.File;

public class LoaderHolder {
    private GlideImageLoader.DownloadOnlyLoader loader;
    private Loader.OnLoadCompleteListener<File> listener;

    public GlideImageLoader.DownloadOnlyLoader getLoader() {
        return loader;
    }

    public void setLoader(GlideImageLoader.DownloadOnlyLoader loader) {
        this.loader = loader;
    }

    public Loader.OnLoadCompleteListener<File> getListener() {
        return listener;
    }

    public void setListener(Loader.OnLoadCompleteListener<File> listener) {
        this.listener = listener;
    }

    /**
     * Drops both references; the getters return null until they are set again.
     */
    public void clear() {
        this.loader = null;
        this.listener = null;
    }
}
