package com.renlelia.qixin.ui.adapter;

import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlelia.qixin.imageedit.BitmapUtil;
import com.renlelia.qixin.model.utils.log.LogWrapper;
import com.renlelia.xyjt.R;

import java.io.File;

/**
 * Receives the downloaded file for one page. It keeps that page's views so the result is shown on
 * the page that asked for it.
 */
class ImageBrowserAdapter$4
    implements Loader.OnLoadCompleteListener {

    ImageBrowserAdapter$4(final ImageBrowserAdapter adapter, final View imageView, final TextView reload, final ProgressBar progress) {
        this.adapter = adapter;
        this.itemView = imageView;
        this.retryView = reload;
        this.progressBar = progress;
    }

    @Override
    public void onLoadComplete(final Loader loader, final Object o) {
        displayLoadedFile(loader, (File) o);
    }

    public void displayLoadedFile(final Loader<File> loader, final File fileFromRemote) {
        // A null result, or a file no longer on disk, shows the retry text instead of an image.
        if (fileFromRemote == null || !fileFromRemote.exists()) {
            retryView.setVisibility(View.VISIBLE);
            retryView.setText(adapter.context.getResources().getString(R.string.retry_large_image));
            progressBar.setVisibility(View.GONE);
            LogWrapper.logIfLoggable("userscene_load_bitmap", com.joanzapata.utils.Strings.format("ImageBrowserAdapter#doIfImageSendFromRemote(View, NonTextImage):加载来自远程的图片失败!\n" +
                    "fileFromRemote = {filePath}\n")
                    .with("filePath", String.valueOf(fileFromRemote))
                    .build(), 6);
        } else if (BitmapUtil.isPngFile(fileFromRemote) || BitmapUtil.isJpegFile(fileFromRemote)) {
            // The downloaded file is shown the same way as a local one: PNG and JPEG in the
            // subsampling view, GIF in the PhotoView.
            adapter.displayPngOrJpegFromLocal2(itemView, fileFromRemote);
        } else if (BitmapUtil.isGifFile(fileFromRemote)) {
            adapter.displayGifFromLocal2(itemView, fileFromRemote);
        } else {
            retryView.setVisibility(View.VISIBLE);
            retryView.setText(adapter.context.getResources().getString(R.string.retry_large_image));
            progressBar.setVisibility(View.GONE);
            LogWrapper.error("userscene_load_bitmap", com.joanzapata.utils.Strings.format("ImageBrowserAdapter#doIfImageSendFromRemote(View, NonTextImage): 指定的图片格式不支持!\n" +
                    "fileFromRemote = {filePath}")
                    .with("filePath", String.valueOf(fileFromRemote))
                    .build());
        }
    }


    final ImageBrowserAdapter adapter;
    final View itemView;
    final ProgressBar progressBar;
    final TextView retryView;
}
