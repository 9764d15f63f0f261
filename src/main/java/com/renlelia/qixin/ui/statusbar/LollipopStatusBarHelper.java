/*
 * Helper for Android 5.0 and later that enables system-bar background drawing on the window, then
 * hands the config to the callback for coloring.
 */
package com.renlelia.qixin.ui.statusbar;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

class LollipopStatusBarHelper extends BaseStatusBarHelper {

    private SystemBarConfig config;

    LollipopStatusBarHelper(Context context, Window window, StatusBarCallback callback, SystemBarConfig config) {
        super(context, window, callback);
        this.config = config;
    }

    @Override
    public SystemBarConfig getConfig() {
        return config;
    }

    @Override
    public void apply() {
        // Window.setStatusBarColor only takes effect when this flag is set, so it must precede any
        // tint set in the callback.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        SystemBarConfig config = getConfig();
        if (callback != null && config != null) {
            callback.onConfigReady(config);
        }
    }

}
