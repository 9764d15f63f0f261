/*
 * Status-bar config for systems below 4.4 that leaves the window unchanged and logs an error when
 * a tint is set.
 */
package com.renlelia.qixin.ui.statusbar;

import android.content.Context;
import android.util.Log;
import android.view.Window;

class UnsupportedSystemBar extends SystemBarBase {

    /**
     * Named separately from the inherited TAG so the log shows this class's name.
     */
    public static final String TAG2 = UnsupportedSystemBar.class.getSimpleName();

    UnsupportedSystemBar(Context context, Window window) {
        super(context, window);
    }

    @Override
    public void setTintColor(int color) {
        Log.e(TAG2, "below Api-19 is not support setStatusBarColor.");
    }

}
