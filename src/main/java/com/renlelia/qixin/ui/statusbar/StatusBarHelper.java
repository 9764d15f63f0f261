package com.renlelia.qixin.ui.statusbar;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Window;

/**
 * suport embed status bar to content view.<br/>
 * 支持将状体栏内容嵌入到内容视图<br/>
 */
public abstract class StatusBarHelper {

    public static final String TAG = StatusBarHelper.class.getSimpleName();

    /**
     * @param activity the activity to require StatusBarHelper
     * @param callback 状态栏配置就绪Callback(可以为null),在此创建、应用StatusBar
     * @return A new StatusBar helper instance.
     */
    public static StatusBarHelper create(Activity activity, StatusBarCallback callback) {
        // Uses the activity's own window, so any flags the helper sets apply only to this
        // activity.
        return create(activity, activity.getWindow(), callback);
    }

    /**
     * The helper class follows the SDK level, but SystemBarConfig.create picks the config on its
     * own. On some devices a Lollipop helper therefore carries a tint-manager config.
     */
    private static StatusBarHelper create(final Context context, final Window window,
                                          StatusBarCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new LollipopStatusBarHelper(context, window, callback, SystemBarConfig.create(context, window));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return new KitKatStatusBarHelper(context, window, callback, SystemBarConfig.create(context, window));
        } else { // Android 4.4以下版本
            return new FallbackStatusBarHelper(context, window, callback, SystemBarConfig.create(context, window));
        }
    }

    /**
     * Package-private, so instances come only from create().
     */
    StatusBarHelper() {
    }

    /**
     * Returns {@link SystemBarConfig} associated with this embedHelper
     *
     * @return SystemBarConfig object
     */
    public abstract SystemBarConfig getConfig();

    /**
     * Applies decor view flags.
     */
    public abstract void apply();

}
