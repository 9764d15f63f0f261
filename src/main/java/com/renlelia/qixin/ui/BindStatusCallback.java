/*
 * Handles the reply to a status lookup for the new phone number on ReBindAuthPhoneActivity. A
 * reply with an empty username or status, a status of "inactive", or any failure code other than
 * -1 goes on to request a text verification code through bindByPhone("text"). Any other status
 * cancels the countdown timer and shows the already-bound warning. Code -1 unbinds the activity's
 * service if it is bound and reports a server connection failure.
 */
package com.renlelia.qixin.ui;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.renlelia.qixin.rpc.JeJSONRPCException;
import com.renlelia.qixin.rpc.RequestListener2;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.xyjt.R;

import org.json.JSONException;
import org.json.JSONObject;

class BindStatusCallback implements RequestListener2 {

	final ReBindAuthPhoneActivity activity;

	BindStatusCallback(ReBindAuthPhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRequestSuccess(String result) {
		String username = null;
		String status = null;
		// If parsing fails, fields not yet read stay null; a reply without "username" leaves both
		// null, which the check below treats like an unbound number.
		try {
			JSONObject json = new JSONObject(result);
			username = json.getString("username");
			status = json.getString("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(ReBindAuthPhoneActivity.TAG, "username:[" + username + "], status:[" + status + "]");
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(status)
				|| status.equals("inactive")) {
			activity.bindByPhone("text");
		} else {
			// Any running countdown is stopped and the field cleared before the warning appears.
			if (activity.countDownTimer != null) {
				activity.countDownTimer.cancel();
				activity.countDownTimer.purge();
				activity.countDownTimer = null;
			}
			activity.handler.post(new Runnable() {
				@Override
				public void run() {
					activity.getAuthCodeButton.setClickable(true);
					activity.tipsLayout.setVisibility(View.VISIBLE);
					activity.contentText.setVisibility(View.GONE);
					activity.warningText.setVisibility(View.VISIBLE);
					activity.warningText.setText(activity.getResources()
							.getString(R.string.phone_is_binded));
				}
			});
		}
	}

	@Override
	public void onRequestFailed(JeJSONRPCException exception) {
		JeLog.d(ReBindAuthPhoneActivity.TAG, "JeJSONRPCException "
				+ Log.getStackTraceString(exception));
		// With no network the method returns without touching the views or calling bindByPhone.
		if (!activity.checkNetwork()) {
			return;
		}
		int errorCode = exception.getCode();
		JeLog.d(ReBindAuthPhoneActivity.TAG, "JeJSONRPCException errorCode " + errorCode);
		switch (errorCode) {
		case -1: {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					activity.getAuthCodeButton.setClickable(true);
					if (activity.bound) {
						activity.unbindService(activity.serviceConnection);
						activity.bound = false;
					}
					activity.warningText.setVisibility(View.VISIBLE);
					activity.warningText.setText(activity.getResources()
							.getString(R.string.server_connect_fail));
				}
			});
			break;
		}
		default:
			activity.bindByPhone("text");
			break;
		}
	}
}
