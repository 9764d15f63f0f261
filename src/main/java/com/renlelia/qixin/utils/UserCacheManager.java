package com.renlelia.qixin.utils;

/**
 * Ids for locally created validate (friend/organization request) messages.
 */
public class UserCacheManager {

    public static String createUniqueId() {
        return DeviceIdUtils.generateId();
    }
}
