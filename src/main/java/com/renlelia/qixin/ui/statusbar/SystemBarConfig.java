/*
 * Abstract status-bar configuration with a factory that picks one implementation per platform
 * level, plus static helpers for bar heights. A static block reads a system property through
 * reflection once when the class loads. create chooses the window's own status-bar color on 5.0
 * and later, a tint-manager overlay on 4.4 and for one device brand, and a logging stub below 4.4.
 */
package com.renlelia.qixin.ui.statusbar;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.Window;

import com.renlelia.qixin.utils.ResourceUtils;

import java.lang.reflect.Method;

/**
 * system bar操作接口, 用于实现不同系统版本下对system bar的不同操作
 */
public abstract class SystemBarConfig {

    public static final String TAG = SystemBarConfig.class.getSimpleName();

    private static String mainKeysProperty = null;  //保存qemu.hw.mainkeys属性
    static {  //缓存 mainkeys属性
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Class<?> cls;
            try {
                // SystemProperties is a hidden platform class, so it is looked up by name and its
                // get method is invoked by reflection.
                cls = Class.forName("android.os.SystemProperties");
                //方法名
                Method m = cls.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                mainKeysProperty = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
                mainKeysProperty = null;
            }
        }
    }


    /**
     * 获得不同系统对应的同一的系统栏配置对象  
     */
    static SystemBarConfig create(Context context, Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // One device brand on 5.0 and later takes the tint-manager path with a translucent
            // status bar instead of the window's status-bar color.
            if (Build.BRAND.equalsIgnoreCase("meizu")) {
                return new TintManagerSystemBar(context, window, true, false);
            }
            return new LollipopSystemBar(context, window);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 4.4 cannot color the status bar directly, so a translucent status bar with a tint
            // view is used; the navigation bar stays opaque.
            return new TintManagerSystemBar(context, window, true, false);
        } else { //Android 4.4以下不支持设置StatusBar颜色
            return new UnsupportedSystemBar(context, window);
        }
    }


    /**
     * Get the height of Status bar
     */
    @TargetApi(14)
    public static final int getStatusBarHeight(Context context) {
        // Reads the platform dimension resource named "status_bar_height" through ResourceUtils.
        return ResourceUtils.getDimenByName(context, "status_bar_height");
    }


    /**
     * 获取actionbar高度
     */
    @TargetApi(14)
    public static final int getActionBarHeight(Context context) {
        return ResourceUtils.getThemeDimensionPixels(context, android.R.attr.actionBarSize);
    }

    /**
     * 获取导航栏高度  
     */
    @TargetApi(14)
    public static final int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int result = 0;
        // Below API 14 the result stays 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            String key;
            // The resource name depends on the current orientation: portrait uses
            // navigation_bar_height, every other orientation uses the landscape variant.
            if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                key = "navigation_bar_height";
            } else {
                key = "navigation_bar_height_landscape";
            }
            result = ResourceUtils.getDimenByName(context, key);
        }
        return result;
    }

    /**
     * 判断是否存在navigation bar  
     */
    @TargetApi(14)
    public static final boolean hasNavigationBar(Context context) {
        // A device is treated as having an on-screen navigation bar only when it has neither a
        // permanent menu key nor a hardware back key.
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // 没有物理menu和back键, 表示存在navigation bar  
        return !hasMenuKey && !hasBackKey;
    }

    /**
     * 如果含有navigation bar则返回高度, 否则返回0  
     */
    @TargetApi(14)
    public static final int getNavigationBarHeightIfPresent(Context context) {
        Resources res = context.getResources();
        // Returns 0 below API 14 or when hasNavigationBar is false; otherwise reads the same
        // orientation-dependent dimension as getNavigationBarHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (hasNavigationBar(context)) {
                String key;
                if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    key = "navigation_bar_height";
                } else {
                    key = "navigation_bar_height_landscape";
                }
                return ResourceUtils.getDimenByName(context, key);
            }
        }
        return 0;
    }

    SystemBarConfig() {
    }

    /**
     * 设置tint色
     */
    public abstract void setTintColor(int color);

    /**
     * get tint color
     */
    public abstract int getTintColor();

}
