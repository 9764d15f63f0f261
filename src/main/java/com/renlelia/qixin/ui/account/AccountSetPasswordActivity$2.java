package com.renlelia.qixin.ui.account;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.renlelia.qixin.rpc.ClientFactory;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Checks the password in order: empty, length, equal to account, contains a space. The first
 * failure shows a centered toast and stops the request.
 */
class AccountSetPasswordActivity$2 implements View.OnClickListener {
    final AccountSetPasswordActivity activity;

    AccountSetPasswordActivity$2(AccountSetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.password = activity.passwordInput.getText().toString();

        MobclickAgent.onEvent(activity, "do_verify");

        if (TextUtils.isEmpty(activity.password)) {
            Toast toast = Toast.makeText(activity,
                    R.string.password_not_empty, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (activity.password.length() < 6 || activity.password.length() > 15) {
            Toast toast = Toast.makeText(activity,
                    R.string.new_password_lenth_limit, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (activity.password.equals(activity.account)) {
            Toast toast = Toast.makeText(activity,
                    R.string.str_registkeyequelphone, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (activity.password.contains(" ")) {
            Toast toast = Toast.makeText(activity,
                    R.string.str_registkeylimit, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            // activity.type must be non-null here.
            if (activity.type.equals("userRegister")) {
                ClientFactory.createClient(activity, new RegisterListener(activity))
                        .registerUser(activity.account, activity.authCode, activity.nickName, activity.password);
            } else if (activity.type.equals("modifyPwd")) {
                ClientFactory.createClient(activity, new ModifyPasswordListener(activity))
                        .modifyPassword(activity.account, activity.authCode, activity.password);
            }
            // Submit is locked for 3000 ms whatever the server answers. Each click that passes
            // validation starts a new Timer.
            activity.hideKeyboard();
            final Timer timer = new Timer();
            final TimerTask unlockTask = new AccountSetPasswordActivity$2$1(this);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        unlockTask.run();
                    } finally {
                        timer.cancel();
                    }
                }
            }, 3000L);
            activity.submitButton.setEnabled(false);
        }
    }
}
