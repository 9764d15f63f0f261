package com.renlelia.qixin.utils;

import android.content.Context;

import com.github.orangegangsters.lollipin.lib.managers.a;

/**
 * The apps-password (PIN lock) setting handed to the lock manager at login.
 */
public class PasswordLockHelper {

    /**
     * The current user's lock setting listener: when the PIN is given up (forgotten or too many
     * failures) the apps password is turned off, so the settings switch reads off too.
     */
    public static a getLockSetting(Context context) {
        final Context appContext = context.getApplicationContext();
        return new a() {
            @Override
            public void f() {
                PreferenceStore.setPinLockEnabled(appContext, false);
            }
        };
    }
}
