package com.renlelia.qixin.ui.account;

import android.content.Intent;
import android.view.View;

/**
 * Cancel in the action bar goes to the login screen and finishes this one, the same as the back
 * key.
 */
class AccountSetPasswordActivity$1 implements View.OnClickListener {
    final AccountSetPasswordActivity activity;

    AccountSetPasswordActivity$1(AccountSetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, AccountDirectLoginActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
