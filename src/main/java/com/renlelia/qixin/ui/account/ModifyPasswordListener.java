/*
 * Handles the reply to a password-change request made from AccountSetPasswordActivity. On success
 * it resets the stored login failure count, then opens AccountLoginConnectActivity with the
 * account and new password and closes the current screen. On failure it shows the network menu
 * when offline; otherwise it shows a centered toast whose text depends on the error code. Both
 * failure outputs are posted through the activity's handler.
 */
package com.renlelia.qixin.ui.account;

import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.renlelia.qixin.rpc.JeJSONRPCException;
import com.renlelia.qixin.rpc.RequestListener2;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.utils.ActivityNavigator;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.NetworkUtils;
import com.renlelia.xyjt.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordListener implements RequestListener2 {
	final AccountSetPasswordActivity activity;

	public ModifyPasswordListener(AccountSetPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRequestSuccess(String response) {
		Log.d(activity.tag, "Modify password success, username: " + activity.account);
		//修改成功后直接执行登陆
		
		// 成功修改后,设置登录失败次数为0
		ConfigUtils.setLoginFailCount(activity, 0);
		Intent intent = AccountLoginConnectActivity.createIntent(activity, activity.account, activity.password);
		ActivityNavigator.startActivityAndClose(activity, intent);
	}

	@Override
	public void onRequestFailed(JeJSONRPCException error) {
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			activity.handler.post(new Runnable() {
				@Override
				public void run() {
					CommonDialogs.showNetworkMenu(activity);
				}
			});
		} else {
			int errCode = error.getCode();
			// Stays empty unless the error text is a JSON object with a "message" field, and only
			// code 605 uses it. A 605 whose text does not parse therefore shows an empty toast.
			String message = "";
			
			try {
				JSONObject errjson = new JSONObject(error.getMessage());
				message = errjson.getString("message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			final StringBuilder errorBuffers = new StringBuilder();
			JeLog.d(activity.tag, "Modify password failed" + " error code : [" + errCode + "], "
					+ "msg: " + error.getMessage());
			// For example, code 605 with text {"message":"..."} shows the server's message. Any
			// code other than 612, 601 or 605 falls through to the generic do_fail string.
			switch (errCode) {
			case 612:
				errorBuffers.append(activity.getResources().getString(R.string.str_invalidverifycode));
				break;
			case 601:
				errorBuffers.append(activity.getResources().getString(R.string.item_not_found));
				break;
			case 605:
				errorBuffers.append(message);
				break;
			default:
				errorBuffers.append(activity.getResources().getString(R.string.do_fail));
				break;
			}
			activity.handler.post(new Runnable() {
				@Override
				public void run() {
					Toast toast = Toast.makeText(activity, errorBuffers.toString(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});
		}
	}
}
