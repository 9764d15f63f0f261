package com.renlelia.qixin.ui;

import java.util.TimerTask;

/**
 * Fires 50 ms after delayLogin. Opens direct login and closes this screen.
 */
class WelcomeActivity$2 extends TimerTask {
    final WelcomeActivity activity;

    WelcomeActivity$2(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.jumpToDirectLogin();
    }
}
