package com.renlelia.qixin.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * Installed app version and comparison with a version offered by the server.
 */
public class ApkFileChecker {
    private static final String TAG = "ApkFileChecker";

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package not found", e);
            return null;
        }
    }

    /** versionName of the installed app, "" when unknown. */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static String getAppVersionName(Context context) {
        return getVersionName(context);
    }

    /** versionCode of the installed app, 0 when unknown. */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    /** The local version sent with preLogin so the server can tell whether an upgrade exists. */
    public static String getCheckCode(Context context) {
        return getVersionName(context);
    }

    /** True when the server's version is newer than the installed one. */
    public static boolean isUpgradeRequired(Context context, String serverVersion) {
        if (TextUtils.isEmpty(serverVersion)) {
            return false;
        }
        return compareVersions(serverVersion, getVersionName(context)) > 0;
    }

    public static boolean checkVersion(Context context, String serverVersion) {
        return isUpgradeRequired(context, serverVersion);
    }

    /** Compares dotted versions ("1.10.2" > "1.9") part by part; non-digits are ignored. */
    static int compareVersions(String v1, String v2) {
        String[] a = v1.trim().split("[._-]");
        String[] b = v2.trim().split("[._-]");
        int n = Math.max(a.length, b.length);
        for (int i = 0; i < n; i++) {
            long x = i < a.length ? toNumber(a[i]) : 0;
            long y = i < b.length ? toNumber(b[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static long toNumber(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        if (digits.length() == 0) {
            return 0;
        }
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
