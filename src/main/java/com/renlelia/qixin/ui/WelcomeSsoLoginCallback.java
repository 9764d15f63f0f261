/*
 * Handles the single sign-on reply on the welcome screen. A successful reply supplies a user name
 * and password, which are passed to AccountLoginConnectActivity. A failure shows a toast on the
 * main thread and, if the network is up, moves on to the direct login screen.
 */
package com.renlelia.qixin.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.renlelia.qixin.rpc.JeJSONRPCException;
import com.renlelia.qixin.rpc.RequestListener2;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.account.AccountLoginConnectActivity;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.NetworkUtils;
import com.renlelia.xyjt.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeSsoLoginCallback implements RequestListener2{
    final WelcomeActivity activity;

    public WelcomeSsoLoginCallback(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestSuccess(String result) {
        try {
            // A reply missing username or password throws here, the exception is printed, and no
            // activity is started.
            JSONObject jsonObject = new JSONObject(result);
            Log.d(WelcomeActivity.TAG , "ssoLogin response received");
            String userName = jsonObject.getString("username");
            String password = jsonObject.getString("password");
            Intent intent = AccountLoginConnectActivity.createIntentWithExtras(activity, userName, password, null, false, true);
            activity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestFailed(JeJSONRPCException error) {
        int errorCode = error.getCode();
        final StringBuilder errorMessageBuilder = new StringBuilder();
        JeLog.e(WelcomeActivity.TAG, "ssoLogin failed, errorCode is : " + errorCode  + ", message: " + error.getMessage());
        // With no network, the user gets a toast and the network settings menu, and the jump to
        // direct login is not made.
        if(!NetworkUtils.isNetworkAvailable(activity)) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CustomToast.makeCustomTextRes(activity, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                    CommonDialogs.showNetworkMenu(activity);
                }
            });
        } else {
            switch (errorCode) {
                // Error code 612 selects the item_not_found text; every other code uses the
                // generic login_error text.
                case 612:
                    errorMessageBuilder.append(activity.getResources().getString(R.string.item_not_found));
                    break;
                default:
                    errorMessageBuilder.append(activity.getResources().getString(R.string.login_error));
            }
            // Toasts are posted to the main looper because this callback may not run on the UI
            // thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CustomToast.makeCustomText(activity, errorMessageBuilder.toString(), Toast.LENGTH_LONG).show();
                }
            });
            // The timer fires after 1 ms on the timer's own background thread, so
            // jumpToDirectLogin runs off the UI thread; cancelling inside the task ends that
            // thread after its single run.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    activity.jumpToDirectLogin();
                    timer.cancel();
                }
            },1);
        }
    }
}
