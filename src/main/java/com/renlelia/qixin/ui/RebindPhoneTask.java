/*
 * Submits the new phone number and verification code held by ReBindAuthPhoneActivity in the
 * background while a progress dialog is shown. On success a tip dialog waits for a tap, then
 * clears login and user data, stores the new account, flags a fresh login and restarts
 * MainActivity with fallback_to_login set; on failure a save-failed tip is shown.
 */
package com.renlelia.qixin.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.view.View;

import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.xyjt.R;

class RebindPhoneTask extends AsyncTask {

	final ReBindAuthPhoneActivity activity;
	String phoneNumber;
	/**
	 * Holds the success dialog so its own click listener can dismiss it; it is assigned when
	 * showTipDialog returns, before any tap.
	 */
	Dialog progressDialog = null;

	public RebindPhoneTask(ReBindAuthPhoneActivity activity,
			String phoneNumber) {
		this.activity = activity;
		this.phoneNumber = phoneNumber;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.dialog = CommonDialogs.showProgressDialog(
				activity,
				activity.getResources().getString(R.string.bind_phonenum),
				activity.getResources().getString(R.string.submitting));
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return rebind((String[]) objects);
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((Boolean) result);
	}

	protected Boolean rebind(String... string) {
		// Stays false when the remote call throws, so a RemoteException is reported as a failed
		// save.
		boolean result = false;
		try {
			result = activity.vcardManager.rebindAuthPhone(
					activity.newPhone, activity.authCode);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	protected void showResult(Boolean result) {
		super.onPostExecute(result);
		if (activity.dialog != null && activity.dialog.isShowing()) {
			activity.dialog.dismiss();
		}
		if (result) {
			progressDialog = CommonDialogs.showTipDialog(
					activity,
					activity.getResources().getString(
							R.string.bind_phonenum_succ),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							progressDialog.dismiss();
							ConfigUtils.clearLoginInfo(activity);
							ConfigUtils.clearUserData(activity);
							// phoneNumber is the constructor argument, stored as the account to
							// log in with next.
							ConfigUtils.setAccount(activity, phoneNumber);
							ConfigUtils.setNeedRelogin(activity, true);

							Intent launcherIntent = new Intent(
									activity, MainActivity.class);
							launcherIntent.putExtra(
									"fallback_to_login", true);
							activity.startActivity(launcherIntent);
							activity.finish();
						}
					});
		} else {
			CommonDialogs.showTipDialog(
					activity,
					activity.getResources().getString(
							R.string.save_fail), null);
		}
	}
}
