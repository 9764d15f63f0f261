/*
 * Runs on the activity's handler to show a verification error. The tips area and the warning text
 * appear, the normal content text is hidden, and the warning shows the built message.
 */
package com.renlelia.qixin.ui;

import android.view.View;

class ShowVerifyErrorRunnable implements Runnable {
    final ReBindAuthPhoneCallback outer;
    final StringBuilder message;

    ShowVerifyErrorRunnable(ReBindAuthPhoneCallback outer, StringBuilder message) {
        this.outer = outer;
        this.message = message;
    }

    @Override
    public void run() {
        outer.activity.tipsLayout.setVisibility(View.VISIBLE);
        outer.activity.contentText.setVisibility(View.GONE);
        outer.activity.warningText.setVisibility(View.VISIBLE);
        outer.activity.warningText.setText(message.toString());
    }
}
