/*
 * Forwards public-account change events of type 1 or 3 to AppsFragment's handler as a message with
 * what code 2, and drops every other event type.
 */
package com.renlelia.qixin.ui.fragment;

import android.os.Message;

import com.renlelia.qixin.ui.listener.PushMessageListener;

class AppsPushListener extends PushMessageListener {
    final AppsFragment fragment;
    AppsPushListener(AppsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPublicAccountChanged(int accountEventType) {
        if(accountEventType == 1
                || accountEventType == 3){

            Message message = fragment.handler.obtainMessage();
            message.what = 2;
            message.sendToTarget();
        }
    }
}
