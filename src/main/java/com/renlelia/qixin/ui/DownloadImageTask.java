/*
 * Downloads a chat image through Glide on a worker thread and, back on the UI thread, asks the
 * media scanner to index the resulting file or shows a toast when there is none. The URL is
 * rewritten with ImagePagerBrowserActivity's address pairs, given a middle-thumbnail query and
 * sent with that activity's token. The context is held weakly, so once it is collected the
 * download returns null and the result step does nothing.
 */
package com.renlelia.qixin.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.renlelia.qixin.service.NonTextImage;
import com.renlelia.qixin.service.ServerAddr;
import com.renlelia.qixin.utils.GlideUrlWithToken;
import com.renlelia.qixin.utils.MediaScanUtil;
import com.renlelia.xyjt.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;

public class DownloadImageTask extends AsyncTask<NonTextImage, Void, File>{

    private WeakReference<Context> contextRef;
    
    public DownloadImageTask(Context context){
        contextRef =  new WeakReference<Context>(context);
    }
    
    @Override
    protected File doInBackground(NonTextImage... params) {
        return downloadImage(params);
    }

    @Override
    protected void onPostExecute(File result) {
        showDownloadResult(result);
    }

    /**
     * show the download result
     * 
     * @param result down load file
     */
    protected void showDownloadResult(File result) {
        super.onPostExecute(result);
        
        Context context = contextRef.get();
        
        // Returns quietly when the context is gone, since neither the scan nor the toast can run
        // without it.
        if(context == null){
            return;
        }
        if ( null != result ){
            try {
                MediaScanUtil.scanFile(context, result.getCanonicalPath());
            } catch (IOException e) {
                    e.printStackTrace();
                }
        }else{
            Toast.makeText(context, context.getResources().getString(R.string.not_support_menu), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * do download image
     * 
     * @param params NonTextImage 
     * @return down load file
     */
    protected File downloadImage(NonTextImage... params) {
        // Only the first image passed to execute is downloaded.
        NonTextImage image = params[0];
        Context context = contextRef.get();
        if (image == null || context == null) {
            return null;
        }
        
        String oriUrl = image.getUrl();
        String imageUrl = ServerAddr.getInstance().replaceUrlDomain(oriUrl, ImagePagerBrowserActivity.addrPairs);

        final StringBuilder urlBuilder = new StringBuilder(imageUrl);
        // Requests the middle-size thumbnail rather than the full image, so that version is the
        // file that gets scanned.
        urlBuilder.append("?thumbnail=middle");
        
        GlideUrlWithToken glideUrl = new GlideUrlWithToken(urlBuilder.toString(), ImagePagerBrowserActivity.token);

        FutureTarget<File> future = Glide.with(context)
                .load(glideUrl)
                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

        try {
            // get() blocks this worker thread until Glide finishes; the file returned is Glide's
            // cached copy, not one made here.
            return future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        } catch (ExecutionException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Clearing releases Glide's request on every exit path, including after an exception.
            if (future != null) {
                future.clear();
            }
        }
    }
}
