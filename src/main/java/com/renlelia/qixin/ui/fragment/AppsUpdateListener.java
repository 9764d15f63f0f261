/*
 * Relays app-list updates as message 1 and app state changes as message 2 to the AppsFragment
 * handler, which handles them on its own looper.
 */
package com.renlelia.qixin.ui.fragment;

import android.os.Message;

import com.renlelia.qixin.ui.listener.AppUpdateListener;

class AppsUpdateListener extends AppUpdateListener
{
    final AppsFragment f;

    AppsUpdateListener(AppsFragment jeFragment)
    {
        this.f = jeFragment;
    }

    @Override
    public void onAppListUpdate()
    {
        // obtainMessage binds the message to f.handler, so sendToTarget delivers it to that
        // handler.
        Message m = f.handler.obtainMessage();
        m.what = 1;
        m.sendToTarget();
    }

    @Override
    public void onAppNewStateChange(String tenantId)
    {
        Message m = f.handler.obtainMessage();
        m.what = 2;
        m.sendToTarget();
    }
}
