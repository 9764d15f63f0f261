/*
 * Sets up Glide's decoding, caches and network loading when Glide reads this module. applyOptions
 * sets the bitmap format, the memory-cache and bitmap-pool sizes, and a disk cache whose factory
 * hands back one process-wide instance that getDiskCache builds lazily. registerComponents sends
 * GlideUrl loads through the OkHttp-based loader.
 */
package com.renlelia.qixin.model.config.glide;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.renlelia.qixin.utils.StoragePaths;
import com.renlelia.xyjt.R;

import java.io.File;
import java.io.InputStream;

public class GlideConfiguration implements GlideModule{

	private static DiskCache diskCache = null;
	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		// RGB_565 uses 2 bytes per pixel instead of 4, which halves bitmap memory but drops the
		// alpha channel.
		builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);
		builder.setDiskCache(new DiskCache.Factory(){
			@Override
			public DiskCache build() {
				// Returns the shared instance, so each time the factory builds, it reuses one
				// cache directory and one size limit.
				return getDiskCache();
			}
		});
		// 自定义内存缓存的大小
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        int memoryCacheSize = calculator.getMemoryCacheSize();
        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));
        // 自定义 Bitmap 池的大小
        int bitmapPoolSize = calculator.getBitmapPoolSize();
        builder.setBitmapPool(new LruBitmapPool(bitmapPoolSize));
		// Glide keeps its request under this tag id, which leaves the view's plain setTag free for
		// app code.
		ViewTarget.setTagId(R.id.tag_id_for_glide);
	}

	@Override
	public void registerComponents(Context context, Glide glide) {
	    glide.register(GlideUrl.class, InputStream.class, new JeOkHttpUrlLoader.Factory());
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one cache.
	 */
	public static synchronized DiskCache getDiskCache(){
		if(diskCache == null){
			diskCache = createDiskCache();
		}
		return diskCache;
	}
	
	private static final synchronized DiskCache createDiskCache(){
		File diskFile = new File(StoragePaths.xyjtDir, "imageCache");
		if (!diskFile.exists()) {
			diskFile.mkdirs();
			Log.d("GlideConfiguration", "applyOptions mkdirs");
		}
		// The limit is 500 * 1024 * 1024 = 524,288,000 bytes.
		return DiskLruCacheWrapper.get(diskFile, 500 * 1024 * 1024);
	}
}
