/*
 * Loads a file path into the zoomable photo view. A path whose name BitmapUtil reports as a GIF is
 * played through a GifDrawable. Any other path goes through BitmapUtil.getCachedBitmap(path,
 * 1024), and so does a GIF whose decoding throws an exception or runs out of memory.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.renlelia.qixin.imageedit.BitmapUtil;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;

public class PhotoView extends uk.co.senab.photoview.PhotoView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet set) {
        super(context, set);
    }

    public PhotoView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
    }

    public void setBitmap(String path) {
        if (BitmapUtil.isGifFileName(path)) {
            File gifFile = new File(path);
            try {
                GifDrawable gifDrawable = new GifDrawable(gifFile);
                setImageDrawable(gifDrawable);
            } catch (Exception e) {
                e.printStackTrace();
                setImageBitmap(BitmapUtil.getCachedBitmap(path, 1024));
            } catch (OutOfMemoryError ee) {
                ee.printStackTrace();
                setImageBitmap(BitmapUtil.getCachedBitmap(path, 1024));
            }
        } else {
            setImageBitmap(BitmapUtil.getCachedBitmap(path, 1024));
        }
    }

    /**
     * Hands the bitmap straight to the view with no null check.
     */
    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }
}
