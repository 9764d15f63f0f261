/*
 * Shows the short "coming in conference" error toast, reaching the service context through the
 * listener's manager. As a Runnable, it runs on whatever thread the caller chooses.
 */
package com.renlelia.qixin.service;

import android.widget.Toast;

import com.renlelia.xyjt.R;

class ComingInConfToast implements Runnable {
    ComingInConfToast(final NativePhoneListener listener) {
        this.listener = listener;
    }

    final NativePhoneListener listener;

    @Override
    public void run() {
        Toast.makeText(listener.manager.mService, R.string.coming_in_conf_error, Toast.LENGTH_SHORT).show();
    }
}
