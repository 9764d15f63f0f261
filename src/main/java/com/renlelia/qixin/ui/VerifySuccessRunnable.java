/*
 * After a successful verification, unregisters the SMS receiver, then starts RebindPhoneTask for
 * the activity's newPhone with three null arguments.
 */
package com.renlelia.qixin.ui;

class VerifySuccessRunnable implements Runnable {
    final ReBindAuthPhoneCallback outer;

    VerifySuccessRunnable(ReBindAuthPhoneCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.activity.unregisterSmsReceiver();
        new RebindPhoneTask(outer.activity, outer.activity.newPhone).execute(new String[]{null, null, null});
    }
}
