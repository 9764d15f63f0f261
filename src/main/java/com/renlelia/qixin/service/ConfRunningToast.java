/*
 * Shows the short "conference running" tip toast with the manager's service as context. As a
 * Runnable, it runs on whatever thread the caller chooses.
 */
package com.renlelia.qixin.service;

import android.widget.Toast;

import com.renlelia.xyjt.R;

class ConfRunningToast implements Runnable {
    ConfRunningToast(final SipPhoneManager manager) {
        this.manager = manager;
    }

    final SipPhoneManager manager;

    @Override
    public void run() {
        Toast.makeText(manager.mService, R.string.conf_running_tips, Toast.LENGTH_SHORT).show();
    }

}
