/*
 * Handles the reply to a verification code request on the phone rebinding screen, posting every
 * view change through ReBindAuthPhoneActivity's handler. On success it registers the SMS receiver,
 * switches to code entry, says how the code was sent and starts the countdown; on failure it
 * re-enables the request button and shows a warning with the reason.
 */
package com.renlelia.qixin.ui;

import android.view.View;

import com.renlelia.qixin.rpc.JeJSONRPCException;
import com.renlelia.qixin.rpc.RequestListener2;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.xyjt.R;

class AuthCodeRequestCallback implements RequestListener2 {

	String authType;
	final ReBindAuthPhoneActivity activity;

	public AuthCodeRequestCallback(ReBindAuthPhoneActivity activity,
			String authType) {
		this.activity = activity;
		this.authType = authType;
	}

	@Override
	public void onRequestSuccess(String result) {
		activity.handler.post(new Runnable() {
			@Override
			public void run() {
				activity.registerSmsReceiver();
				activity.step = 4;
				activity.phoneInputLayout.setVisibility(View.GONE);
				activity.showAuthCodeInput();
				activity.tipsLayout.setVisibility(View.VISIBLE);
				activity.warningText.setVisibility(View.GONE);
				activity.contentText.setVisibility(View.VISIBLE);
				// authType must be non-null, since equals is called on it; a value other than
				// "text" or "voice" leaves contentText as it was.
				if (authType.equals("text")) {
					activity.contentText.setText(String.format(
							activity.getResources().getString(
									R.string.str_authcode_sent_to),
							activity.newPhone));
				} else if (authType
						.equals("voice")) {
					activity.contentText.setText(activity.getResources()
							.getString(R.string.str_authcode_sent_by_voice));
				}
				activity.startCountdown();
			}
		});
	}

	@Override
	public void onRequestFailed(JeJSONRPCException exception) {
		int errorCode = exception.getCode();
		JeLog.e(ReBindAuthPhoneActivity.TAG, "apply auth code failed, errorCode: " + errorCode);
		if (!activity.checkNetwork()) {
			return;
		}
		// Every error code except 602 keeps the generic failure message; 602 selects the too-often
		// message.
		int str_id = R.string.str_getveriffailed;
		switch (errorCode) {
		case 602:
			str_id = R.string.str_getverify_too_often;
			break;
		}
		// A final copy is needed so the anonymous Runnable below can read the chosen id.
		final int messageId = str_id;
		activity.handler.post(new Runnable() {
			@Override
			public void run() {
				activity.getAuthCodeButton.setClickable(true);
				activity.tipsLayout.setVisibility(View.VISIBLE);
				activity.contentText.setVisibility(View.GONE);
				activity.warningText.setVisibility(View.VISIBLE);
				activity.warningText.setText(activity.getResources()
						.getString(messageId));
			}
		});
	}
}
