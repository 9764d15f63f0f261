package com.renlelia.qixin.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Simple handy methods to get resources
 */
public class ResourceUtils {

    /**
     * Get theme color specified as an attribute.
     *
     * @param context Context resolve theme with.
     * @param resId   Color attribute id.
     * @return Themed color value.
     */
    public static int getThemeColor(Context context, @AttrRes int resId, int defaultValue) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{resId});
        // Recycling in finally returns the TypedArray even if getColor throws.
        try {
            return typedArray.getColor(0, defaultValue);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Obtain themed dimension attribute.
     *
     * @param context Context resolve theme with.
     * @param resId   Dimension resource id.
     * @return Themed dimension in pixels.
     */
    @TargetApi(14)
    public static int getThemeDimensionPixels(Context context, @AttrRes int resId) {
        // Returns 0 below API 14. If the attribute does not resolve, resourceId stays 0 and
        // getDimensionPixelSize throws Resources.NotFoundException.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return 0;
        }
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(resId, typedValue, true);

        return context.getResources().getDimensionPixelSize(typedValue.resourceId);
    }


    public static int getDimenByName(Context context, String name) {
        int statusBarHeight = 0;
        // Looks only in the "android" package, for example "status_bar_height". getIdentifier
        // returns 0 for an unknown name, which yields 0.
        int resourceId = context.getResources().getIdentifier(name, "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    public static int getSrcAttrResource(AttributeSet attrs, int defaultId) {
        // Reads android:src by namespace URI. Returns defaultId when the attribute is absent.
        int src = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", defaultId);
        return src;
    }
}
