/*
 * Argument checks that return the checked value, so callers can check and assign in one
 * expression. checkNotNull throws NullPointerException, while checkNotEmpty throws
 * IllegalArgumentException for null or empty text.
 */
package com.renlelia.qixin.threadsupport.util;

import android.text.TextUtils;

/**
 * @Desc 错误检测
 */
public final class Preconditions {

    public static <T> T checkNotNull(T reference) {
        return checkNotNull(reference, "Argument must not be null");
    }

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }

        return reference;
    }

    public static String checkNotEmpty(String string) {
        if (TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException("Must not be null or empty");
        }
        return string;
    }
}
