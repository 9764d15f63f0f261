/*
 * Handles the reply to checking a verification code on AccountInputAuthCodeActivity. On success,
 * on the activity's handler, it unregisters the SMS receiver, opens the next screen carrying
 * account and authCode, and finishes the code screen. On failure it shows the network menu when
 * offline, and otherwise a toast chosen from the error code.
 */
package com.renlelia.qixin.ui.account;

import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.renlelia.qixin.rpc.JeJSONRPCException;
import com.renlelia.qixin.rpc.RequestListener2;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.NetworkUtils;
import com.renlelia.xyjt.R;

/**
 * Verify auth code listener
 */
class VerifyAuthCodeListener implements RequestListener2 {

    final AccountInputAuthCodeActivity activity;

    VerifyAuthCodeListener(AccountInputAuthCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestSuccess(String result) {
        activity.handler.post(new Runnable() {

            @Override
            public void run() {
                activity.unregisterSmsReceiver();
                Intent intent;
                // Here type is a String. userRegister leads to AccountPersonInfoActivity with the
                // nickname; any other value leads to AccountSetPasswordActivity with the
                // forgot-password title and the type passed on.
                if (activity.type.equals("userRegister")) {
                    intent = new Intent(activity, AccountPersonInfoActivity.class);
                    intent.putExtra("nickName", activity.nickName);
                } else {
                    intent = new Intent(activity, AccountSetPasswordActivity.class);
                    intent.putExtra("title", activity.getResources().getString(R.string.title_forget_passwd));
                    intent.putExtra("type", activity.type);
                }
                intent.putExtra("account", activity.account);
                intent.putExtra("authCode", activity.authCode);
                activity.startActivity(intent);
                // finish removes the code screen, so going back from the next screen does not
                // return to it.
                activity.finish();
            }
        });
    }

    @Override
    public void onRequestFailed(JeJSONRPCException jre) {
        int errorcode = jre.getCode();
        JeLog.d(activity.TAG, "errorCode: " + errorcode);
        // Final so the posted Runnable can read it; the switch fills it before the post.
        final StringBuilder errorMsg = new StringBuilder();
        boolean isNetworkOpened = NetworkUtils.isNetworkAvailable(activity);
        if (!isNetworkOpened) {
            Log.d(activity.TAG, "network is not connected");
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    CommonDialogs.showNetworkMenu(activity);
                }
            });
        } else {
            switch (errorcode) {
                // 612 gives the invalid-code message; 615 and every other code share the generic
                // verify-failed message.
                case 612:
                    errorMsg.append(activity.getResources().getString(R.string.str_invalidverifycode));
                    break;
                case 615:
                    errorMsg.append(activity.getResources().getString(R.string.str_verifyfailed));
                    break;
                default:
                    errorMsg.append(activity.getResources().getString(R.string.str_verifyfailed));
                    break;
            }
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(activity, errorMsg.toString(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }
    }
}
