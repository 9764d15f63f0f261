/*
 * Status-bar config for Android 5.0 and later that writes the tint color straight to the window's
 * own status bar.
 */
package com.renlelia.qixin.ui.statusbar;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.Window;

class LollipopSystemBar extends SystemBarBase {

    LollipopSystemBar(Context context, Window window) {
        super(context, window);
    }

    /**
     * Only created by SystemBarConfig.create on API 21 or higher, where this window method exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setTintColor(int tintColor) {
        window.setStatusBarColor(tintColor);
    }


}
