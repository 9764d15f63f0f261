/*
 * Starts the given intent as an activity from the manager's service context. As a Runnable, the
 * caller chooses which thread launches it.
 */
package com.renlelia.qixin.service;

import android.content.Intent;

class StartActivityTask implements Runnable {
    StartActivityTask(final NativePhoneListener listener, final Intent intent) {
        this.listener = listener;
        this.intent = intent;
    }

    final NativePhoneListener listener;
    final Intent intent;

    @Override
    public void run() {
        listener.manager.mService.startActivity(intent);
    }

}
