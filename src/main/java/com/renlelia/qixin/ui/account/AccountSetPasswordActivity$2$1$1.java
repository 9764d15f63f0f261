package com.renlelia.qixin.ui.account;

/**
 * Posted to the main looper, it re-enables submit once the 3000 ms lock ends.
 */
class AccountSetPasswordActivity$2$1$1 implements Runnable {
    final AccountSetPasswordActivity$2$1 task;

    AccountSetPasswordActivity$2$1$1(AccountSetPasswordActivity$2$1 task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.listener.activity.submitButton.setEnabled(true);
    }
}
