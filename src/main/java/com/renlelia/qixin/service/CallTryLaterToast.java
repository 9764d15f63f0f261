/*
 * Shows the short "call try later" toast with the manager's service as context. As a Runnable, it
 * runs on whatever thread the caller chooses.
 */
package com.renlelia.qixin.service;

import android.widget.Toast;

import com.renlelia.xyjt.R;

class CallTryLaterToast implements Runnable {
    CallTryLaterToast(final SipPhoneManager manager) {
        this.manager = manager;
    }

    final SipPhoneManager manager;

    @Override
    public void run() {
        Toast.makeText(manager.mService, R.string.call_try_later, Toast.LENGTH_SHORT).show();
    }
}
