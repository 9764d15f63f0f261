package com.renlelia.qixin.ui.account;

import java.util.TimerTask;

/**
 * Runs on the Timer's own thread, where views must not be touched directly.
 */
class AccountSetPasswordActivity$2$1 extends TimerTask {
    final AccountSetPasswordActivity$2 listener;

    AccountSetPasswordActivity$2$1(AccountSetPasswordActivity$2 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // re-enable the submit button on the main thread
        listener.activity.handler.post(new AccountSetPasswordActivity$2$1$1(this));
    }
}
