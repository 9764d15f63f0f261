/*
 * Handles the pre-login reply and decides whether the client must upgrade before logging in. A
 * successful reply carries username and status, plus an optional "installation" block with
 * version, download URL, upgrade mode and change log. ApkFileChecker judges the version, and the
 * flow then either calls loginAfterPreCheck at once or shows an upgrade dialog first. Failures
 * split four ways: offline; a server without the pre-login method, which falls back to
 * UserNameListener's account lookup; repeated 612 errors, which open the reset-password page; and
 * other errors, which are shown as login messages. The version, downloadUrl and extControl fields
 * carry reply values into the dialog's click handler.
 */
package com.renlelia.qixin.ui.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.renlelia.qixin.rpc.ClientFactory;
import com.renlelia.qixin.rpc.JeJSONRPCException;
import com.renlelia.qixin.rpc.RequestListener2;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.Version;
import com.renlelia.qixin.ui.ForgetPsdWebViewActivity;
import com.renlelia.qixin.utils.ActivityNavigator;
import com.renlelia.qixin.utils.ApkFileChecker;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.NetworkUtils;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预登录请求监听，检查各种条件是否满足
 */
class PreLoginListener implements RequestListener2{
	final AccountLoginConnectActivity activity;
	/**
	 * Assigned on the UI thread when the upgrade dialog is shown. It is read only by that dialog's
	 * click listener, which dismisses it.
	 */
	Dialog dialog;
	String version;	
	private String downloadUrl;		
	/**
	 * Upgrade mode from the server; an empty value becomes "default". The value "force" makes the
	 * dialog close the activity instead of going on to log in.
	 */
	String extControl;

	PreLoginListener(AccountLoginConnectActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onRequestSuccess(String response) {
		try {
			JSONObject account = new JSONObject(response);
			final String usernameStr = account.getString("username");
			final String status = account.getString("status");
			JeLog.d(activity.tag, "RPCPreLoginListener.onRequestSuccess, " +
					"username:[" + usernameStr + "], status:[" + status + "]");
			JeLog.d(activity.tag, "[###Login Process###]AccountLoginConnectActivity RPCPreLoginListener succ");

			// Non-empty change-log lines, passed into Version for the upgrade dialog; blank
			// entries are dropped.
			List<String> content = new ArrayList<String>();
			try{
				// A missing installation, version, downloadURL, extControl or versionLog key lands
				// in the catch below, which skips the upgrade check and logs in directly.
				JSONObject installation = account.getJSONObject("installation");
				version = installation.getString("version");
				downloadUrl = installation.getString("downloadURL");
				extControl = installation.getString("extControl");

				JSONArray versionLogArr = installation.getJSONArray("versionLog");
				for(int i = 0; i < versionLogArr.length(); i++){
					if (!TextUtils.isEmpty(versionLogArr.getString(i))) {
						content.add(versionLogArr.getString(i));
					}
				}
				// An empty version or URL is only logged; the empty version is still passed on to
				// isUpgradeRequired.
				if (TextUtils.isEmpty(version) || TextUtils.isEmpty(downloadUrl)) {
					JeLog.v(activity.tag, "Check Version Url is null! Maybe Eim Server has no apk file.");
				}
				if (TextUtils.isEmpty(extControl)) {
					extControl = "default";
				}
				Log.d(activity.tag, "version: " + version);
				Log.d(activity.tag, "download url: " + downloadUrl);
				Log.d(activity.tag, "type: " + extControl);
				for (int i = 0; i < content.size(); i++) {
					String temp = content.get(i);
					Log.d(activity.tag, temp);
				}
			} catch (JSONException e) {				
				e.printStackTrace();
				// 没有installation时,跳过预处理，直接登录
				JeLog.e(activity.tag, "server not support preLogin, continue login");
				AccountLoginConnectActivity.loginAfterPreCheck(activity, usernameStr, activity.password, status);
				return ;
			}

			// 检查版本号，是否需要升级
			boolean needUpdate = ApkFileChecker.isUpgradeRequired(activity,  version);
			if (needUpdate) {
				JeLog.d(activity.tag, "[###Login Process###]needUpgrade");
				ConfigUtils.setUpgradeNeeded(activity.getApplicationContext(), true);

				// 检查此次升级的升级版本是否与上次升级的版本一样，并且此次不是强制升级
				String lastVersion = ConfigUtils.getPendingVersion(activity.getApplicationContext());
				// The stored pending version is replaced before lastVersion is compared. For
				// example, if the server offers 2.1 in "default" mode twice, the first reply finds
				// lastVersion empty and shows the dialog; the second finds 2.1 stored and logs in
				// without prompting.
				ConfigUtils.setPendingVersion(activity.getApplicationContext(), version);
				// A forced upgrade always shows the dialog. Otherwise, a version equal to the
				// one offered last time logs in without prompting.
				if (!TextUtils.isEmpty(lastVersion) && lastVersion.equals(version) && !extControl.equals("force")) {
					JeLog.d(activity.tag, "[###Login Process###]needUpgrade not show Dialog then login");
					//之间的版本被跳过了，不用每次版本判断都提醒升级
					AccountLoginConnectActivity.loginAfterPreCheck(activity, usernameStr, activity.password, status);
				}else{
					final Version newVersion = new Version(version, downloadUrl, extControl, content);
					JeLog.d(activity.tag, "[###Login Process###]needUpgrade need show Dialog");
					// The dialog is built inside runOnUiThread, so it is created on the main
					// thread whichever thread delivers this callback.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The field is assigned when showUpgradeDialog returns, before any
							// click can reach the listener that dismisses it.
							dialog = CommonDialogs.showUpgradeDialog(activity, newVersion, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (extControl.equals("force")) {
										JeLog.d(activity.tag, "[###Login Process###]need show Dialog force");
										dialog.dismiss();
										activity.finish();
									}else {
										JeLog.d(activity.tag, "[###Login Process###]need show Dialog login");
										// Stores the version the user declined. The no-upgrade
										// branch below clears this value again.
										ConfigUtils.setSkippedVersion(activity, version);
										dialog.dismiss();
										// 进行升级版本检测后,再进行登录
										AccountLoginConnectActivity.loginAfterPreCheck(activity, usernameStr, activity.password, status);
									}
								}
							});
						}
					});

				}
			} else {
				JeLog.d(activity.tag, "[###Login Process###]no need Upgrade then login");
				//版本不需要升级,清空配置信息,直接登录
				ConfigUtils.setUpgradeNeeded(activity, false);
				ConfigUtils.setSkippedVersion(activity.getApplicationContext(), "");
				AccountLoginConnectActivity.loginAfterPreCheck(activity, usernameStr, activity.password, status);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			JeLog.e(activity.tag, "[###Login Process###]Request UserName success, but return value is not correct.");
		}

	}

	@Override
	public void onRequestFailed(JeJSONRPCException error) {
		// Code -32601 is the JSON-RPC method-not-found error; the comment below covers the
		// fallback for it.
		JeLog.e(activity.tag, "[###Login Process###]RPCPreLoginListener.onRequestFailed, " + "msg: " + error.getMessage());
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					CommonDialogs.showNetworkMenu(activity);
				}
			});
		}else if(error.getCode() == -32601) {
			//Method not found 服务器不支持预处理,继续走老版本的登录
			ClientFactory.createClient(activity.getApplicationContext(), new UserNameListener(activity)).searchUserByAccount(activity.account);
		}else {
			// Only 612 counts toward the limit. The stored count is incremented and saved, so the
			// fifth counted 612 (4 becomes 5) opens the reset-password page and returns without
			// showing an error.
			if(error.getCode() == 612) {
				//登录失败次数累计
				int count = ConfigUtils.getLoginFailCount(activity);
				ConfigUtils.setLoginFailCount(activity, ++count);
				if (count >= 5) {
					// 跳转到重置密码页面
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {

							Intent intent = new Intent(activity, ForgetPsdWebViewActivity.class);
							// The page URL comes from the stored config key "client.resetPwd.url",
							// and with_share=false is passed as an extra.
							intent.putExtra("url", ConfigUtils.getConfigValue(activity
									.getApplicationContext(), "client.resetPwd.url"));
							intent.putExtra("with_share", false);
							ActivityNavigator.startActivityAndClose(activity, intent);
						}
					});
					return;
				}
			}

			try {
				// The error text is expected to be JSON with a "message" field. If it does not
				// parse, the generic login_error string is shown instead.
				JSONObject errjson = new JSONObject(error.getMessage());
				final String errormsg = errjson.getString("message");

				// Dismissing the progress dialog is posted to the main looper, while
				// showLoginError is called straight from this thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(activity.progressDialog != null) {
							if(activity.progressDialog.isShowing()) {
								activity.progressDialog.dismiss();
							}
						}
					}
				});
				AccountLoginConnectActivity.showLoginError(activity, errormsg);
			} catch (JSONException e) {
				e.printStackTrace();
				AccountLoginConnectActivity.showLoginError(activity, activity.getResources().getString(R.string.login_error));
			}
		}
	}
}
