/*
 * Binds a ThemeActivity to the core service. When the connection is made it stores the service
 * interface on the activity and then runs the activity's setup steps in a fixed order.
 * Disconnection does nothing, so the activity keeps its last coreService reference.
 */
package com.renlelia.qixin.ui.theme;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.renlelia.qixin.service.aidl.ICoreService;

class ThemeServiceConnection implements ServiceConnection {
    final ThemeActivity activity;

    ThemeServiceConnection(ThemeActivity activity) {
        this.activity = activity;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        // Assigned first, so the field is already set when the setup steps below are called.
        this.activity.coreService = ICoreService.Stub.asInterface(service);
        this.activity.initViews();
        this.activity.loadData();
        this.activity.initThemes();
        this.activity.setupContent();
        this.activity.initData();
    }

    public void onServiceDisconnected(ComponentName name) {
    }
}
