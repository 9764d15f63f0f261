package com.renlelia.qixin;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * Host part: Robolectric's legacy bitmaps lose their pixels when drawn through a scaling Matrix (and
 * its native graphics has no Linux Arm build). A device keeps them: this shadow crops, then scales
 * to the size the matrix maps the crop to. Use with @Config(shadows = HostBitmaps.class).
 */
@Implements(Bitmap.class)
public class HostBitmaps extends ShadowLegacyBitmap {

    @Implementation
    protected static Bitmap createBitmap(Bitmap src, int x, int y, int width, int height, Matrix matrix, boolean filter) {
        Bitmap crop = ShadowLegacyBitmap.createBitmap(src, x, y, width, height, null, filter);
        if (matrix == null || matrix.isIdentity()) {
            return crop;
        }
        RectF r = new RectF(0, 0, width, height);
        matrix.mapRect(r);
        return Bitmap.createScaledBitmap(crop, Math.max(1, Math.round(r.width())), Math.max(1, Math.round(r.height())), filter);
    }
}
