/*
 * Helper for Android 4.4 and 4.x that, when applied, pushes the config's theme-derived tint color
 * into the config and then hands the config to the callback.
 */
package com.renlelia.qixin.ui.statusbar;

import android.content.Context;
import android.view.Window;

class KitKatStatusBarHelper extends BaseStatusBarHelper {

    private SystemBarConfig config;

    KitKatStatusBarHelper(Context context, Window window, StatusBarCallback callback, SystemBarConfig config) {
        super(context, window, callback);
        this.config = config;
    }

    @Override
    public SystemBarConfig getConfig() {
        return config;
    }

    @Override
    public void apply() {
        SystemBarConfig config = getConfig();
        // Re-applies the default tint, the theme's colorPrimaryDark, so the bar is colored before
        // the callback may change it.
        config.setTintColor(config.getTintColor());
        if (callback != null && config != null) {
            callback.onConfigReady(config);
        }
    }

}
