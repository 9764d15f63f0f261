package com.renlelia.qixin.utils;

import android.content.Context;

/**
 * The apps-password (PIN lock) setting handed to the lock manager at login.
 */
public class PasswordLockHelper {

    /** Whether the user turned the apps password on. */
    public static boolean getLockSetting(Context context) {
        return PreferenceStore.isAppsPasswordEnabled(context);
    }
}
