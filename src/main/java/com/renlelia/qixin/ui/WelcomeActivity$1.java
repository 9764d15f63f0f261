package com.renlelia.qixin.ui;

import java.util.TimerTask;

/**
 * Fires 50 ms after delayWizard. Opens the single-page wizard and closes this screen.
 */
class WelcomeActivity$1 extends TimerTask {
    final WelcomeActivity activity;

    WelcomeActivity$1(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startActivityAndFinish(SinglePicWizardActivity.class);
    }
}
