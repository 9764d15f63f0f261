package com.renlelia.qixin.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.renlelia.qixin.model.loaders.BaseRawLoader;
import com.renlelia.qixin.model.utils.log.LogWrapper;
import com.joanzapata.utils.a;

import java.io.File;
import java.util.concurrent.ExecutionException;

// 只下载方式从服务器获取图片对应的 File 对象
public class GlideImageLoader$DownloadOnlyLoader extends BaseRawLoader<File> {
    
    private GlideUrl glideUrl;
    
    public GlideImageLoader$DownloadOnlyLoader(@NonNull Context context, GlideUrl glideUrl) {
        // No URIs are watched. The handler may be null when the constructing thread has no Looper.
        super(context, new Uri[0], createHandler());
        
        this.glideUrl = glideUrl;
    }
    
    // 创建与当前线程绑定的 handler
    private static Handler createHandler() {
        // new Handler() throws on a thread without a Looper, so null is returned there.
        if (Looper.myLooper() != null) {
            return new Handler();
        }
        return null;
    }

    @Override
    protected void onReleaseResources2(File data) {
        // Only logs. The file stays in Glide's disk cache and is not deleted.
        LogWrapper.logIfLoggable("userscene_glide",
                a.a("GlideImageLoader.DownloadOnlyLoader#onReleaseResources(File): {filePath}")
                        .a("filePath", data).a(), Log.DEBUG);
    }
    
    /**
     * load Download File
     */
    @Override
    public File loadInBackground() {

        return downloadFile();
    }
    
    // 同步下载图片，返回下载后的文件，失败时返回 null
    public File downloadFile() {
        
        // futureTarget.get() blocks until the download ends, so this must run off the main thread,
        // as loadInBackground does.
        FutureTarget<File> futureTarget =
                Glide.with(getContext()).load(glideUrl).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        try {
            File file = futureTarget.get();
            return file;
        } catch (InterruptedException e) {
            LogWrapper.e("userscene_glide", "GlideImageLoader.DownloadOnlyLoader:", e);
        } catch (ExecutionException e) {
            LogWrapper.e("userscene_glide", "GlideImageLoader.DownloadOnlyLoader:", e);
        } finally {
            if (futureTarget != null) {
                // Clearing releases the request. The downloaded file is not removed.
                futureTarget.clear();
            }
        }
        
        // Reached only after an interrupt or failed download.
        return null;
    }
    
}
