/*
 * Static helpers around Glide for showing server images in ImageViews, turning local bitmaps into
 * placeholders, reading the disk cache and downloading files. The loading entry points first check
 * that the context is alive. They then build a GlideUrlWithToken from the server URL, the
 * middle-thumbnail query and the download token, so the request carries the token while the cache
 * key leaves it out. The circle and local-bitmap variants all funnel into loadImageWithTransform
 * and then loadWithManager, which applies the transformation and the placeholder, error and
 * fallback drawables.
 */
package com.renlelia.qixin.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.signature.StringSignature;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.model.config.glide.GlideConfiguration;
import com.renlelia.qixin.model.utils.log.LogWrapper;
import com.renlelia.qixin.ui.widget.CircleImageView;

import java.io.File;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.renlelia.qixin.model.loaders.BaseRawLoader;
import com.joanzapata.utils.Strings;
import java.util.concurrent.ExecutionException;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class GlideImageLoader {
    
    private static final String TAG = GlideImageLoader.class.getSimpleName();
    
    // 判断 context 是否为空或已 finishing or destroyed
    public static boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        }
        // Only an Activity can count as dead here; any non-null context of another kind is alive.
        // isDestroyed exists from API 17 on, so older devices check isFinishing alone.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() ||
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                return false;
            }
        }
        return true;
    }
    
    // 从服务器加载图片（默认图、错误图、备用图相同）
    public static void loadImage(Context context, ImageView imageView, Drawable defaultIcon, String url) {
        
        // 判断是否需要加载（context 已 finishing 或 destroyed 的状况下不应该加载）
        if (!isContextAlive(context)) {
            LogWrapper.debug("userscene_glide",
                    "Prevent glide to load image when context(activity) is null or finishing or destroyed!\n" +
                    "activity: " + context);
            return;
        }

        // 设置为 CircleImageView 的时候需要关闭字符模式
        if (imageView instanceof CircleImageView) {
            CircleImageView circleImageView = (CircleImageView) imageView;
            circleImageView.setCharacterview(false);
        }
        
        GlideUrlWithToken glideUrl = null;
        // An empty URL leaves the model null, and Glide then shows the fallback drawable without
        // making a request. Otherwise a URL a/b.png with token T is requested as the
        // domain-replaced a/b.png?thumbnail=middle&token=T, while its cache key leaves the token
        // out.
        if (!TextUtils.isEmpty(url)) {
            glideUrl = new GlideUrlWithToken(
                    new StringBuilder(JeApplication.serverAddr.replaceUrlDomain(url)).append("?thumbnail=middle").toString(),
                    PreferenceStore.getDownloadToken(context));
        }
        
        // asBitmap decodes the result as a still bitmap and centerCrop fills the view; the single
        // defaultIcon covers loading, failure and a null model alike.
        Glide.with(context)
                .load(glideUrl)
                .asBitmap() // 以 Bitmap 方式加载
                .centerCrop()
                .placeholder(defaultIcon)
                .error(defaultIcon)
                .fallback(defaultIcon)
                .into(imageView);
    }
    
    // 从服务器加载圆形图片（默认图、错误图、备用图相同）
    public static void loadCircleImage(Context context, ImageView imageView, Drawable defaultIcon, String url) {
        // 下载图片及转换到圆形
        loadImageWithTransform(
                context, // android.content.Context
                imageView, // android.widget.ImageView
                defaultIcon, // android.graphics.drawable.Drawable
                defaultIcon,
                defaultIcon,
                url, // String
                PreferenceStore.getDownloadToken(context), // String
                new CropCircleTransformation(context) // Transformation<Bitmap>
        );
    }
    
    // 加载本地图片并圆形剪裁
    public static void loadCircleBitmap(Context context, ImageView imageView, Bitmap bitmap, String url) {
        // 圆形裁剪转换对象
        Transformation<Bitmap> circleCrop = new CropCircleTransformation(context);
        // 圆形裁剪本地图片
        bitmap = transformBitmap(context, bitmap, circleCrop);
        // 生成 Drawable
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        // 显示
        loadImageWithTransform(
                context, // android.content.Context
                imageView, // android.widget.ImageView
                drawable, // android.graphics.drawable.Drawable
                drawable,
                drawable,
                url, // String
                PreferenceStore.getDownloadToken(context), // String
                circleCrop
        );
    }
    
    // 加载本地图片并转换
    public static void loadBitmapWithTransform(Context context, ImageView imageView, 
            Bitmap bitmap, String url, String token, Transformation<Bitmap> transformation) {
        // 转换本地图片
        bitmap = transformBitmap(context, bitmap, transformation);
        // 生成 Drawable
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        // 显示
        loadImageWithTransform(
                context, // android.content.Context
                imageView, // android.widget.ImageView
                drawable, // android.graphics.drawable.Drawable
                drawable,
                drawable,
                url, // String
                token, // String
                transformation
        );
    }
    
    // 从服务器加载图片并在下载后进行转换（默认图、错误图、备用图可以不同）
    public static void loadImageWithTransform(Context context, ImageView imageView, 
            Drawable defaultDrawable, Drawable errorDrawable, Drawable fallbackDrawable, 
            String url, String token, Transformation<Bitmap> transformation) {
        
        // 判断是否需要加载（context 已 finishing 或 destroyed 的状况下不应该加载）
        if (!isContextAlive(context)) {
            // Returning here means Glide.with is never called for a null context or for a
            // finishing or destroyed Activity.
            LogWrapper.debug("userscene_glide",
                    "Prevent glide to load image when context(activity) is null or finishing or destroyed!\n" +
                    "activity: " + context);
            return;
        }

        RequestManager requestManager = Glide.with(context);

        loadWithManager(requestManager, imageView, defaultDrawable, errorDrawable, fallbackDrawable, url, token, transformation);
    }

    // 使用 Manager 从服务器加载图片并在下载后进行转换（默认图、错误图、备用图可以不同）
    public static void loadWithManager(RequestManager requestManager, ImageView imageView,
            Drawable defaultDrawable, Drawable errorDrawable, Drawable fallbackDrawable,
            String url, String token, Transformation<Bitmap> transformation) {
        
        // 准备图片 URL
        GlideUrlWithToken glideUrl = null;
        // Unlike loadImage, this needs both the URL and the token to be non-empty; if either is
        // empty the model stays null and the fallback drawable is shown, so GlideUrlWithToken's
        // non-empty checks are never reached with empty input.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(token)) {
            glideUrl = new GlideUrlWithToken(
                    new StringBuilder(JeApplication.serverAddr.replaceUrlDomain(url)).append("?thumbnail=middle").toString(),
                    token);
        }
       
        // bitmapTransform applies the given transformation to the decoded bitmap, and the three
        // drawables cover loading, a failed request and a null model. Nothing here checks the
        // context, so a caller holding its own RequestManager decides when loading is still
        // allowed.
        requestManager
                .load(glideUrl)
                .bitmapTransform(transformation)
                .placeholder(defaultDrawable)
                .error(errorDrawable)
                .fallback(fallbackDrawable)
                .into(imageView);
    }
    
    // BitmapTransform 转换单张本地图片（转 Resource -> 转换 -> 转回 Bitmap）
    public static Bitmap transformBitmap(Context context, Bitmap bitmap, Transformation<Bitmap> transformation) {
        
        // The bitmap is wrapped as a Glide resource tied to the shared bitmap pool, so the
        // transformation can take its output bitmaps from that pool.
        Resource<Bitmap> original = BitmapResource.obtain(bitmap, Glide.get(context).getBitmapPool());
        
        // Integer.MIN_VALUE is passed as both the target width and height; the returned bitmap is
        // whatever the transformation's resource holds, which may be a different object from the
        // input.
        Resource<Bitmap> transformed = transformation.transform(original, Integer.MIN_VALUE, Integer.MIN_VALUE);
        
        return transformed.get();
    }
    
    // 根据 URL 获取本地 Glide 磁盘缓存文件
    public static File getCachedFileByUrl(Context context, String url) {
        
        // The key is built from the raw URL string, so it only matches a disk-cache entry stored
        // under that same StringSignature.
        Key originalKey = new StringSignature(url);
        
        return getCachedFileByKey(context, originalKey);
    }
    
    // 根据 Glide Key 获取本地 Glide 磁盘缓存文件
    public static File getCachedFileByKey(Context context, Key originalKey) {
        File file = GlideConfiguration.getDiskCache().get(originalKey);
        
        return file;
    }
    

    // 只下载方式从服务器获取图片对应的 File 对象
    public static class DownloadOnlyLoader extends BaseRawLoader<File> {
    
        /**
         * The URL to fetch, fixed at construction; each loadInBackground call downloads it.
         */
        private GlideUrl glideUrl;
    
        public DownloadOnlyLoader(@NonNull Context context, GlideUrl glideUrl) {
            super(context, new Uri[0], createHandler());
        
            this.glideUrl = glideUrl;
        }
    
        // 创建与当前线程绑定的 handler
        private static Handler createHandler() {
            // new Handler() binds to the current thread's Looper and throws on a thread that has
            // none, so a null handler is passed in that case.
            if (Looper.myLooper() != null) {
                return new Handler();
            }
            return null;
        }

        @Override
        protected void releaseResult(File data) {
            // Releasing a result only logs the file path and does not delete the file.
            LogWrapper.logIfLoggable("userscene_glide",
                    Strings.format("GlideImageLoader.DownloadOnlyLoader#onReleaseResources(File): {filePath}")
                            .with("filePath", data).build(), Log.DEBUG);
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
        
            // downloadOnly at original size fetches the file without decoding it, and get blocks
            // the calling thread until the download finishes or fails.
            FutureTarget<File> futureTarget =
                    Glide.with(getContext()).load(glideUrl).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            try {
                File file = futureTarget.get();
                return file;
            } catch (InterruptedException e) {
                LogWrapper.error("userscene_glide", "GlideImageLoader.DownloadOnlyLoader:", e);
            } catch (ExecutionException e) {
                LogWrapper.error("userscene_glide", "GlideImageLoader.DownloadOnlyLoader:", e);
            } finally {
                // Clearing the target in finally releases the request whether get returned or
                // threw.
                if (futureTarget != null) {
                    futureTarget.clear();
                }
            }
        
            // Reached only after an interrupt or an execution failure, both of which are logged,
            // so callers must handle null.
            return null;
        }
    
    }

    // 查日志用的监听器
    public static class LoggingListener<T, R> implements RequestListener<T, R> {

        private Context context;

        @Override
        public boolean onException(Exception exception, T model, Target<R> target, boolean isFirstResource) {
            // Reports the failure under a scene tag that is applied just before the report and
            // cleared right after it.
            Context context = this.context;
            LogWrapper.applySceneTag(context, 3087);
            LogWrapper.reportException(exception);
            LogWrapper.clearSceneTag(context);
            // Returning false lets Glide go on to show the error drawable in the target as usual.
            return false;
        }

        @Override
        public boolean onResourceReady(R resource, T model, Target<R> target,
                boolean isFromMemoryCache, boolean isFirstResource) {
            // Returning false leaves setting the resource on the target to Glide.
            return false;
        }

    }
}
