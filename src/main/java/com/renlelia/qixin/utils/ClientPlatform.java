/*
 * Maps a client platform string to one of four integer platform codes.
 */
package com.renlelia.qixin.utils;

import android.text.TextUtils;

/**
 * 客户端终端类型定义
 */
public class ClientPlatform {

    public static final int CLIENT_PLATFORM_UNKNOWN = 0;
    public static final int CLIENT_PLATFORM_ANDROID = 1;
    public static final int CLIENT_PLATFORM_IPHONE = 2;
    public static final int CLIENT_PLATFORM_WP = 4;

    /**
     * Matching is exact and case-sensitive: "android", "ios" and "windows" give 1, 2 and 4, while
     * null, empty or anything else, such as "Android", gives CLIENT_PLATFORM_UNKNOWN (0).
     */
    public static int parsePlatform(String platform) {
        int value = CLIENT_PLATFORM_UNKNOWN;
        if(!TextUtils.isEmpty(platform)) {
            if(platform.equals("android")) {
                value = CLIENT_PLATFORM_ANDROID;
            } else if(platform.equals("ios")) {
                value = CLIENT_PLATFORM_IPHONE;
            } else if(platform.equals("windows")) {
                value = CLIENT_PLATFORM_WP;
            }
        }
        return value;
    }
}
