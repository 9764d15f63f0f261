/*
 * Handles the reply to a registration request made from AccountSetPasswordActivity. A reply
 * carrying a non-empty userId stores the account and password, resets the login failure count, and
 * opens AccountLoginConnectActivity with the avatar path and two flags, closing this screen. Any
 * other reply shows a registration-failed toast, or the network menu when offline.
 */
package com.renlelia.qixin.ui.account;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.renlelia.qixin.rpc.JeJSONRPCException;
import com.renlelia.qixin.rpc.RequestListener2;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.NetworkUtils;
import com.renlelia.xyjt.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterListener implements RequestListener2 {
	final AccountSetPasswordActivity activity;

	public RegisterListener(AccountSetPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRequestSuccess(String response) {
		// Starts empty, so a reply without userId, or with unparsable JSON, takes the
		// failure-toast branch below.
		String userId = "";
		try {
			JSONObject label = new JSONObject(response);
			userId = label.getString("userId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(userId)) {
			JeLog.d(activity.tag, "return userId:" + userId);
			ConfigUtils.setAccount(activity, activity.account);
			ConfigUtils.setPassword(activity, activity.password);

			// 成功注册后,设置登录失败次数为0
			ConfigUtils.setLoginFailCount(activity, 0);
			// The same account and password just saved through ConfigUtils also travel in the
			// intent, together with the avatar path. The new activity is started before this one
			// finishes.
			Intent intentM = AccountLoginConnectActivity.createIntentWithExtras(activity,
					activity.account, activity.password, activity.avatarPath, true, false);
			activity.startActivity(intentM);
			activity.finish();
		} else {
			JeLog.e(activity.tag, "Request RPCUserRegisterRequesterListener success, " + "but return value is not correct.");

			activity.handler.post(new Runnable() {

				@Override
				public void run() {
					Toast toast = Toast.makeText(activity, R.string.str_registfailed, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});
		}
	}

	@Override
	public void onRequestFailed(JeJSONRPCException err) {
		// The error code is only logged. When the network is up, every code gets the same
		// registration-failed toast.
		int errorCode = err.getCode();
		JeLog.d(activity.tag, "User Register failed, " + "errorCode: " + errorCode);
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			Log.d(activity.tag, "network is not connected");
			activity.handler.post(new Runnable() {

				@Override
				public void run() {
					CommonDialogs.showNetworkMenu(activity);
				}
			});
		} else {
			activity.handler.post(new Runnable() {
				@Override
				public void run() {
					Toast toast = Toast.makeText(activity, R.string.str_registfailed, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});
		}
	}
}
