package com.renlelia.qixin.utils;

import android.os.Build;

/**
 * Checks of the running Android API level, one per feature the code guards.
 */
public class VersionUtils {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** API 11: ClipData, getLargeMemoryClass. */
    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** API 15: View.callOnClick. */
    public static boolean supportsCallOnClick() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

    /** API 16: View.setBackground, getMinimumHeight. */
    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** API 17: WebSettings.setMediaPlaybackRequiresUserGesture. */
    public static boolean isJellyBeanMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /** API 19: DocumentsContract. */
    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** API 21: task description, themed drawables, multi-file chooser. */
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
