/*
 * Saves a chat image to the app's storage folder: on a worker thread Glide downloads the middle
 * thumbnail from the rewritten, token-bearing URL, and the cached file is copied under a new name
 * into StoragePaths.diyiQixinDir. Back on the UI thread a successful save shows its path in a
 * toast and broadcasts a media-scanner request; a null result shows an unsupported toast. The
 * context is held weakly, so a collected context skips both steps.
 */
package com.renlelia.qixin.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.renlelia.qixin.filemanage.FileOpener;
import com.renlelia.qixin.imageedit.BitmapUtil;
import com.renlelia.qixin.service.NonTextImage;
import com.renlelia.qixin.service.ServerAddr;
import com.renlelia.qixin.utils.GlideUrlWithToken;
import com.renlelia.qixin.utils.LogUploader;
import com.renlelia.qixin.utils.StoragePaths;
import com.renlelia.xyjt.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;

public class SaveImageTask extends AsyncTask<NonTextImage, Void, File>{
    private WeakReference<Context> contextRef;
    
    public SaveImageTask(Context context){
        contextRef =  new WeakReference<Context>(context);
    }
    
    @Override
    protected File doInBackground(NonTextImage... params) {
        return downloadImage(params);
    }

    @Override
    protected void onPostExecute(File result) {
        showSaveResult(result);
    }

    /**
     * show save file result, success or failed
     * @param result save file
     */
    protected void showSaveResult(File result) {
        super.onPostExecute(result);
        
        Context context =  contextRef.get();
        if(context == null){
            return;
        }
        if(null != result){
            Toast.makeText(context, context.getResources().getString(R.string.save_photo_suc) + result.getPath(), Toast.LENGTH_LONG).show();
            
            Uri localUri = Uri.fromFile(result);
            // Broadcasts the scan-file action with the file URI so the new image gets indexed;
            // DownloadImageTask uses MediaScanUtil instead.
            Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
            context.sendBroadcast(localIntent);
        }else{
            Toast.makeText(context, context.getResources().getString(R.string.not_support_menu), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * do download image 
     * 
     * @param params NonTextImage
     * @return File save file
     */
    protected File downloadImage(NonTextImage... params) {
        NonTextImage image = params[0];
        Context context =  contextRef.get();
        if (image == null || context == null) {
            return null;
        }

        String oriUrl = image.getUrl();
        String imageUrl = ServerAddr.getInstance().replaceUrlDomain(oriUrl, ImagePagerBrowserActivity.addrPairs);

        final StringBuilder urlBuilder = new StringBuilder(imageUrl);
        // Same URL rewriting and middle-thumbnail query as DownloadImageTask.
        urlBuilder.append("?thumbnail=middle");

        GlideUrlWithToken glideUrl = new GlideUrlWithToken(urlBuilder.toString(), ImagePagerBrowserActivity.token);

        FutureTarget<File> future = Glide.with(context)
                .load(glideUrl)
                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

        try {
            // make sure the save directory exists
            File rootDir = new File(StoragePaths.diyiQixinDir);
            // The result of mkdirs is not checked; a missing folder shows up later as a failed
            // copy and a null result.
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }

            // Blocks until Glide has the file in its cache; that cached file is then copied, not
            // moved.
            File cacheFile = future.get();
            String savedFilePath = StoragePaths.diyiQixinDir;

            // BitmapUtil builds the name from "_", the image id and the suffix FileOpener takes
            // from the image's name, so id 7 contributes "_7" followed by that suffix.
            File savePath = new File(savedFilePath, BitmapUtil.buildImageFileName("_"+ image.getId() + FileOpener.getFileSuffix(image.getName())));
            boolean copyFileResult = LogUploader.copyFile(cacheFile, savePath);
            // A failed copy yields null, which the result step reports with the unsupported toast.
            if (copyFileResult) {
                return savePath;
            } else {
                return null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        } catch (ExecutionException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Releases the Glide request on every path once the copy is done or has failed.
            if (future != null) {
                future.clear();
            }
        }
    }
}
