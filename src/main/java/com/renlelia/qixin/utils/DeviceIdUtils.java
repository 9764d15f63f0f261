package com.renlelia.qixin.utils;

import java.util.UUID;

/**
 * Ids for locally created messages and files.
 */
public class DeviceIdUtils {

    /** A new random id (32 hex digits, no dashes). */
    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
