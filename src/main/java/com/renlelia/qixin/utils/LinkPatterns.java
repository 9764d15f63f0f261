package com.renlelia.qixin.utils;

import android.content.Context;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Patterns of the links made clickable in messages and recognised in scanned codes.
 */
public class LinkPatterns {
    /** Web address (with or without scheme). */
    public static final Pattern WEB_URL = Patterns.WEB_URL;

    /** Phone number pattern for the given context. */
    public static Pattern getPhonePattern(Context context) {
        return Patterns.PHONE;
    }
}
