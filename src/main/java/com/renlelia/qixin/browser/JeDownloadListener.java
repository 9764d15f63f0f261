/*
 * Passes a page's download link to whichever installed app views that URL, instead of downloading
 * inside the page, and shows a short toast when no app can take it.
 */
package com.renlelia.qixin.browser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.DownloadListener;
import android.widget.Toast;

import com.renlelia.xyjt.R;

/**
 * 页面中的下载链接交给系统 (浏览器/下载管理) 处理。
 */
public class JeDownloadListener implements DownloadListener {
    static final String TAG = JeDownloadListener.class.getSimpleName();

    private final Context context;

    public JeDownloadListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        Log.d(TAG, "onDownloadStart: " + url + " " + mimetype + " " + contentLength);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The context may not be an activity; starting an activity from a non-activity context
            // needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only a missing handler is caught here.
            Toast.makeText(context, R.string.cannot_open, Toast.LENGTH_SHORT).show();
        }
    }
}
