/*
 * Handles the account lookup reply that leads to login, and is also the fallback when the server
 * lacks the pre-login method. On success it reads username and status and goes straight to
 * loginAfterPreCheck with the activity's password, with no upgrade check. On failure it shows the
 * network menu when offline, the server's own message for code 605, and otherwise a generic login
 * error, counting 612 errors toward the reset-password redirect. All UI work is posted to the main
 * looper.
 */
package com.renlelia.qixin.ui.account;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renlelia.qixin.rpc.JeJSONRPCException;
import com.renlelia.qixin.rpc.RequestListener2;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.ForgetPsdWebViewActivity;
import com.renlelia.qixin.utils.ActivityNavigator;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.NetworkUtils;
import com.renlelia.xyjt.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户名请求监听
 *
 */
class UserNameListener implements RequestListener2{

	final AccountLoginConnectActivity activity;

	UserNameListener(AccountLoginConnectActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onRequestSuccess(String response) {
		try {
			// A reply missing username or status is only logged; login does not continue and the
			// screen stays as it is.
			JSONObject account = new JSONObject(response);
			final String usernameStr = account.getString("username");
			final String status = account.getString("status");
			Log.d(activity.tag, "username:[" + usernameStr + "], status:[" + status + "]");
			//获取用户名成功后执行登录
			AccountLoginConnectActivity.loginAfterPreCheck(activity, usernameStr, activity.password, status);
		} catch (JSONException e) {
			e.printStackTrace();
			JeLog.e(activity.tag, "Request UserName success, " + "but return value is not correct.");
		}

	}

	@Override
	public void onRequestFailed(JeJSONRPCException error) {
		JeLog.e(activity.tag, error.getCode() + ": " + error.getMessage());

		if (!NetworkUtils.isNetworkAvailable(activity)) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					CommonDialogs.showNetworkMenu(activity);
				}
			});
		}else if(error.getCode() == 605) {
			// If the 605 error text is not JSON with a "message" field, only the stack trace is
			// printed.
			try {
				JSONObject errjson = new JSONObject(error.getMessage());
				final String errormsg = errjson.getString("message");
				// This path dismisses the progress dialog before showing the server's message; the
				// generic branch below does not.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(activity.progressDialog != null) {
							if(activity.progressDialog.isShowing()) {
								activity.progressDialog.dismiss();
							}
						}
						AccountLoginConnectActivity.showLoginError(activity, errormsg);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Here the counter is read and written on the main thread, whereas
					// PreLoginListener updates it on the callback thread. The limit is the same:
					// the fifth counted 612 (4 becomes 5) opens the reset page and returns before
					// any error is shown.
					if(error.getCode() == 612) {
						int count = ConfigUtils.getLoginFailCount(activity);
						ConfigUtils.setLoginFailCount(activity, ++count);
						if (count >= 5) {
							// 跳转到重置密码页面
							Intent intent = new Intent(activity, ForgetPsdWebViewActivity.class);
							intent.putExtra("url", ConfigUtils.getConfigValue(activity
									.getApplicationContext(), "client.resetPwd.url"));
							intent.putExtra("with_share", false);
							ActivityNavigator.startActivityAndClose(activity, intent);
							return;
						}
					}

					// Every other code, and any 612 below the limit, shows the generic login_error
					// string.
					AccountLoginConnectActivity.showLoginError(activity, activity.getResources().getString(R.string.login_error));
				}
			});
		}
	}
}
