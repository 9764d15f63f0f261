/*
 * Handles the reply to a request for a verification code and updates AccountInputAuthCodeActivity.
 * On success it reads the sendTo field. Then, on the activity's handler, it focuses the code input
 * and shows where the code was sent, with the destination masked by the activity. It also
 * registers the SMS receiver when the send mode is byPhone. On failure it shows the network menu
 * when offline; otherwise it shows a too-often notice for code 602 or a toast for any other code.
 */
package com.renlelia.qixin.ui.account;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.renlelia.qixin.rpc.JeJSONRPCException;
import com.renlelia.qixin.rpc.RequestListener2;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.NetworkUtils;
import com.renlelia.xyjt.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apply verification code listener
 */
class ApplyAuthCodeListener implements RequestListener2 {

    private String phone;
    final AccountInputAuthCodeActivity activity;

    public ApplyAuthCodeListener(AccountInputAuthCodeActivity activity, String phone) {
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public void onRequestSuccess(String result) {
        try {
            final JSONObject jo = new JSONObject(result);
            // getString throws JSONException when sendTo is missing. The exception is then only
            // printed and the screen is left unchanged.
            final String sendTo = jo.getString("sendTo");
            JeLog.d(activity.TAG, "apply auth code success " + sendTo);
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    activity.authCodeInput.requestFocus();
                    String msg = String.format(activity.getResources().getString(R.string.str_authcode_sent_to),
                            activity.maskPhone(sendTo));
                    activity.authCodeTips.setText(msg);
                    // Only phone delivery registers the SMS receiver; other modes just show the
                    // tip.
                    if (activity.sendMode.equals("byPhone")) {
                        activity.registerSmsReceiver();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestFailed(JeJSONRPCException jre) {
        int errorCode = jre.getCode();
        JeLog.e(activity.TAG, "apply auth code failed, errorCode: " + errorCode);
        // Connectivity is checked before the error code, so while offline every failure code leads
        // to the network menu.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            JeLog.d(activity.TAG, "network is not connected");
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    CommonDialogs.showNetworkMenu(activity);
                }
            });
            return;
        }

        switch (errorCode) {
            // Code 602 replaces the tips text with the too-often message in the warning colour and
            // hides the timer text.
            case 602:
                activity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.authCodeTips.setText(activity.getResources().getString(R.string.str_getverify_too_often));
                        activity.authCodeTips.setTextColor(activity.getResources().getColor(R.color.warn_tips_color));
                        activity.timerText.setVisibility(View.GONE);
                    }
                });
                break;
            default:
                activity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(activity, activity.getResources()
                                .getString(R.string.str_getveriffailed), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
                break;
        }
    }
}
