/*
 * Turns the reply of a username lookup into the next step on AccountInputPhoneActivity, choosing
 * by activity.type. For type 0, an unknown or inactive account opens the action sheet and any
 * other account goes to login. Type 1 opens the action sheet for the same cases and toasts that an
 * active account is already registered. Type 2 toasts for unknown or inactive accounts and opens
 * the action sheet for an active one. Failures with code 612 are handled per type; other codes may
 * show a wifi toast and the network menu. Toasts are posted through activity.handler, while
 * showActionSheet and gotoLogin are called directly.
 */
package com.renlelia.qixin.ui.account;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.renlelia.qixin.rpc.JeJSONRPCException;
import com.renlelia.qixin.rpc.RequestListener2;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.NetworkUtils;
import com.renlelia.xyjt.R;

import org.json.JSONException;
import org.json.JSONObject;

class SearchUserNameListener implements RequestListener2 {

    final AccountInputPhoneActivity activity;

    SearchUserNameListener(AccountInputPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestSuccess(String result) {
        try {
            JSONObject resultJSON = new JSONObject(result);
            String username = resultJSON.getString("username");
            String status = resultJSON.getString("status");
            // All three keys are read before any branching. A reply missing username, status or
            // name therefore skips every branch and is only logged. When all three are present,
            // nickName is stored for every type.
            activity.nickName = resultJSON.getString("name");
            if (activity.type == 0) {
                if (TextUtils.isEmpty(username)) {
                    activity.showActionSheet();
                } else if (!TextUtils.isEmpty(status) && status.equals("inactive")) {
                    activity.showActionSheet();
                } else {
                    activity.gotoLogin();
                }
            } else if (activity.type == 1) {
                if (TextUtils.isEmpty(username)) {
                    activity.showActionSheet();
                } else {
                    if (!TextUtils.isEmpty(status) && status.equals("inactive")) {
                        activity.showActionSheet();
                    } else {
                        // Type 1 refuses a phone already tied to an active account, showing the
                        // number in the toast.
                        activity.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(activity, String.format(activity.getResources()
                                        .getString(R.string.str_phone_isregistered), activity.phone),
                                        Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        });
                    }
                }
            } else if (activity.type == 2) {
                // Type 2 needs an existing active account. An empty username toasts that the
                // number is unregistered, status inactive toasts acc_inactive, and only an active
                // account opens the action sheet.
                if (TextUtils.isEmpty(username)) {
                    activity.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(activity, String.format(activity.getResources().getString(R.string
                                            .str_phone_unregistered),
                                    activity.phone), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                } else if (!TextUtils.isEmpty(status) && status.equals("inactive")) {
                    activity.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.acc_inactive), Toast
                                    .LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                } else {
                    activity.showActionSheet();
                }
            } else {
                // Any type other than 0, 1 or 2 is only logged.
                JeLog.e(activity.TAG, "error type: " + activity.type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            JeLog.e(activity.TAG, "Request RPCSearchUserNameListener success, " + "but return value is not correct.");
        }
    }

    @Override
    public void onRequestFailed(JeJSONRPCException jre) {
        int errorCode = jre.getCode();
        JeLog.e(activity.TAG, "RPCSearchUserNameListener :: errorCode: " + errorCode + ", mtype: " + activity.type);
        // Code 612 is handled like an empty username: the action sheet for types 0 and 1, a
        // not-found toast for type 2, and nothing for other types.
        if (errorCode == 612) {
            if (activity.type == 0 ||
                    activity.type == 1) {
                activity.showActionSheet();
            } else if (activity.type == 2) {
                activity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.item_not_found), Toast
                                .LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        } else {
            // The two checks below are independent. A -1 failure while offline shows both the wifi
            // toast and the network menu, while any other code while online shows nothing.
            if (errorCode == -1) {
                activity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(activity, R.string.namecard_wifi_unavailable, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
            boolean isNetworkOpened = NetworkUtils.isNetworkAvailable(activity);
            if (!isNetworkOpened) {
                JeLog.d(activity.TAG, "network is not connected");
                activity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CommonDialogs.showNetworkMenu(activity);
                    }
                });
            }
        }
    }
}
