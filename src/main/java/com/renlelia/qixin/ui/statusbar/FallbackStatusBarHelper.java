/*
 * Helper for systems below 4.4 that returns the config it was given and makes no window changes
 * when applied.
 */
package com.renlelia.qixin.ui.statusbar;

import android.content.Context;
import android.view.Window;

class FallbackStatusBarHelper extends BaseStatusBarHelper {

    private SystemBarConfig config;

    FallbackStatusBarHelper(Context context, Window window, StatusBarCallback callback, SystemBarConfig config) {
        super(context, window, callback);
        this.config = config;
    }

    @Override
    public SystemBarConfig getConfig() {
        return config;
    }

    @Override
    public void apply() {
        //ignore.  
    }

}
