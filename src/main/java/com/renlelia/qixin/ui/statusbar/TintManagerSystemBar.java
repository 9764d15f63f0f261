/*
 * Status-bar config that colors the bar with SystemBarTintManager. For an Activity context it sets
 * the window's translucent status and navigation flags, then creates the manager with both status
 * and navigation tinting enabled. Tint colors set later go to the manager's status-bar view.
 */
package com.renlelia.qixin.ui.statusbar;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

class TintManagerSystemBar extends SystemBarBase {

    private SystemBarTintManager tintManager;

    TintManagerSystemBar(Context context, Window window, boolean translucentStatus, boolean translucentNavigation) {
        super(context, window);
        // The manager and window flags are set up only for an Activity context, since
        // SystemBarTintManager needs an Activity.
        if (context instanceof Activity) {
            // The flags are set before the manager is built so the manager sees them when it reads
            // the window at construction.
            setTranslucentStatus(translucentStatus);
            setTranslucentNavigation(translucentNavigation);
            tintManager = new SystemBarTintManager((Activity) context);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
        }
    }

    /**
     * @param translucentStatus true表示透明StatusBar;false表示非透明StatusBar
     */
    private void setTranslucentStatus(boolean translucentStatus) {
        if (translucentStatus) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * @param translucentNavigation true表示透明NavigationBar;false表示非透明NavigationBar
     */
    private void setTranslucentNavigation(boolean translucentNavigation) {
        if (translucentNavigation) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    public void setTintColor(int tintColor) {
        // Relies on the manager created in the constructor, which exists only when an Activity was
        // passed.
        tintManager.setStatusBarTintColor(tintColor);
    }
}
