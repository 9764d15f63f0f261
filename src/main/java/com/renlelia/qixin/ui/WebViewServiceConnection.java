/*
 * Stores the core service on WebViewActivity when the connection is made, then sets up its content
 * before loading data; disconnection is ignored.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.renlelia.qixin.service.aidl.ICoreService;

final class WebViewServiceConnection implements ServiceConnection {

    final WebViewActivity activity;

    WebViewServiceConnection(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.coreService = ICoreService.Stub.asInterface(service);
        activity.setupContent();
        activity.loadData();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

}
