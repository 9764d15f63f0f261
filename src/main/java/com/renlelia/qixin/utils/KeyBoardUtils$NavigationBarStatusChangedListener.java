package com.renlelia.qixin.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

/**
 * Broadcast receiver bound to one activity. It stays registered until unregister() is called.
 */
public class KeyBoardUtils$NavigationBarStatusChangedListener extends BroadcastReceiver {
    private Activity activity;
    private boolean registered;

    public KeyBoardUtils$NavigationBarStatusChangedListener(Activity act) {
        activity = act;
        registered = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.huawei.navigationbar.statuschange".equals(action)) {
            // Only logs the root height and requests a redraw of the root view.
            int decorViewheight = KeyBoardUtils.getContentView(activity).getRootView().getHeight();
            Log.w(KeyBoardUtils.TAG, "decorViewheight = " + decorViewheight);
            KeyBoardUtils.getContentView(activity).getRootView().invalidate();
        }
    }

    public void register()
    {
        // Unregistering first keeps at most one registration, however often register() is called.
        if (registered)
        {
            activity.unregisterReceiver(this);
            registered = false;
        }

        // Registers only when Build.BRAND matches this string, ignoring case. On other devices,
        // registered stays false.
        if (Build.BRAND.equalsIgnoreCase("huawei"))
        {
            IntentFilter filter = new IntentFilter("com.huawei.navigationbar.statuschange");
            activity.registerReceiver(this, filter);
            registered = true;
        }
    }

    public void unregister()
    {
        if (registered)
        {
            activity.unregisterReceiver(this);
            registered = false;
        }
    }
}
