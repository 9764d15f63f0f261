package com.renlelia.qixin.utils;

import android.content.Context;

import com.github.orangegangsters.lollipin.lib.managers.LockSettingListener;

/**
 * The apps-password (PIN lock) setting handed to the lock manager at login.
 */
public class PasswordLockHelper {

    /**
     * The current user's lock setting listener: when the PIN is given up (forgotten or too many
     * failures) the apps password is turned off, so the settings switch reads off too.
     */
    public static LockSettingListener getLockSetting(Context context) {
        final Context appContext = context.getApplicationContext();
        return new LockSettingListener() {
            @Override
            public void onLockDisabled() {
                PreferenceStore.setPinLockEnabled(appContext, false);
            }
        };
    }
}
