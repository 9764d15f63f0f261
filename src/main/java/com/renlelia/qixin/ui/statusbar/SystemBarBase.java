/*
 * Shared base for the system-bar configs that stores the context and window and reads the default
 * tint color from the current theme.
 */
package com.renlelia.qixin.ui.statusbar;

import android.content.Context;
import android.content.res.Resources;
import android.view.Window;

import com.renlelia.qixin.common.R;
import com.renlelia.qixin.utils.ResourceUtils;

abstract class SystemBarBase extends SystemBarConfig {

    final Context context;
    final Window window;
    private final int actionBarHeight;
    private final int statusBarHeight;

    SystemBarBase(Context context, Window window) {
        this.context = context;
        this.window = window;
        // Both heights are measured once, at construction, from the context's resources and theme.
        actionBarHeight = getActionBarHeight(context);
        statusBarHeight = getStatusBarHeight(context);
    }

    /**
     * 默认tint color 取值主题中colorpimaryDark属性的值  
     *
     * @return tint color
     */
    @Override
    public final int getTintColor() {
        // The resource color is passed as the default for the theme attribute lookup, so the
        // theme's colorPrimaryDark is used when the theme defines it.
        Resources res = context.getResources();
        int defaultTinctColorPrimaryDark = res.getColor(R.color.colorPrimaryDark);
        return ResourceUtils.getThemeColor(context, R.attr.colorPrimaryDark, defaultTinctColorPrimaryDark);
    }
}
