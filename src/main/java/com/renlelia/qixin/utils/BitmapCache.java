/*
 * Keeps bitmaps by string key in a shared LRU cache through synchronized static put and get; while
 * the public cache field is null, puts are dropped and gets return null.
 */
package com.renlelia.qixin.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.renlelia.qixin.JeApplication;

public class BitmapCache {
    private static String tag = BitmapCache.class.getSimpleName();
    private static final int maxCacheSize = JeApplication.memoryClass * 1024 * 1024 / 8;
    public static LruCache<String, Bitmap> cache = null;

    public BitmapCache() {
    }

    public static synchronized void putBitmap(String key, Bitmap bitmap) {
        if(cache != null) {
            // An existing entry is never replaced, so a second put under the same key keeps the
            // first bitmap.
            if(key != null && cache.get(key) == null && bitmap != null) {
                cache.put(key, bitmap);
            }

        }
    }

    public static synchronized Bitmap getBitmap(String key) {
        Bitmap returnVal = null;
        if(cache != null && key != null) {
            returnVal = cache.get(key);
        }
        if(key == null) {
            returnVal = null;
        }
        return returnVal;
    }
}
