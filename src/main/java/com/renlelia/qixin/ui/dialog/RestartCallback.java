/*
 * Runs on the password dialog's positive button after a successful change and posts message 100 to
 * that dialog's handler one second later; the negative button does nothing.
 */
package com.renlelia.qixin.ui.dialog;

import android.os.Message;

import com.afollestad.materialdialogs.MaterialDialog;

class RestartCallback extends MaterialDialog.ButtonCallback {
    final ModifyPasswordTask task;

    RestartCallback(ModifyPasswordTask task) {
        this.task = task;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        Message msg = task.dialog.handler.obtainMessage();
        msg.what = 100;

        task.dialog.handler.sendMessageDelayed(msg, 1000);
    }

    @Override
    public void onNegative(MaterialDialog dialog) {

    }
}
