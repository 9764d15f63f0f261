/*
 * Handles server pushes about the signed-in user. A status change to "dimission" wipes the local
 * account at once: it sets the relogin and dimission flags, deletes the user database, clears
 * preferences and returns to login. A role change sets the relogin flag and shows a dialog that
 * cannot be cancelled and describes the change. The dialog's Done button returns to login.
 */
package com.renlelia.qixin.ui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renlelia.xyjt.R;
import com.renlelia.qixin.providers.UserDataProvider;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.dialog.DoneCallback;
import com.renlelia.qixin.ui.dialog.DoneDialog2;
import com.renlelia.qixin.ui.listener.UserInfoListener;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.PreferenceStore;

class MainUserInfoListener extends UserInfoListener {
	final MainActivity activity;

	MainUserInfoListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onUserStatusChanged(String oldStatus, String newStatus) {
		Log.d(MainActivity.TAG, "oldStatus : [" + oldStatus + "], newStatus : [" + newStatus
				+ "]");

		// Only the exact value "dimission" triggers the wipe; any other status is only logged. A
		// null newStatus would throw here.
		if (newStatus.equals("dimission")) {
			ConfigUtils.setNeedRelogin(activity, true);

			ConfigUtils.setDimission(activity, true);

			// The database file name is the name read from PreferenceStore plus ".db". It is read
			// here, before clearUserPref runs below.
			UserDataProvider.deleteUserDB(activity, (PreferenceStore
					.getDatabaseName(activity) + ".db"));
			PreferenceStore.clearUserPref(activity);

			activity.fallbackToLogin();
		}
	}

	@Override
	public void onUserRoleChanged(final String oldRole, final String newRole) {

		JeLog.d(MainActivity.TAG, "oldRole : [" + oldRole + "], newRole : [" + newRole + "]");

		// The flag is set before the dialog is posted, so relogin is required even if the user
		// never presses Done.
		ConfigUtils.setNeedRelogin(activity, true);

		// Posting to the main looper builds and shows the dialog on the UI thread, whichever
		// thread delivered the role change.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				DoneDialog2 doneDialog = new DoneDialog2(activity);
				doneDialog.setTitle(activity.getResources().getString(
						R.string.tip));
				// Role labels map "tenementAdmin" to tenement_admin and any other role to
				// tenement_superadmin. Example: "normal" to "tenementAdmin" formats
				// give_permission_tips with the tenement admin label.
				if (oldRole.equals("normal")) {
					doneDialog.setTip(String.format(activity.getResources()
							.getString(R.string.give_permission_tips),
							newRole.equals("tenementAdmin") ? activity.getResources()
									.getString(R.string.tenement_admin)
									: activity.getResources().getString(
											R.string.tenement_superadmin)));
				} else if (newRole.equals("normal")) {
					// Demotion to "normal" formats cancel_permission_tips with the label of the
					// old role.
					doneDialog
							.setTip(String
									.format(activity
											.getResources()
											.getString(
													R.string.cancel_permission_tips),
											oldRole.equals("tenementAdmin") ? activity
													.getResources().getString(
															R.string.tenement_admin)
													: activity.getResources()
															.getString(
																	R.string.tenement_superadmin)));
				} else if (!oldRole.equals("normal")
						&& !newRole.equals("normal")) {
					// A change between two non-normal roles formats change_permission_tips with
					// the old role's label first and the new role's label second.
					doneDialog
							.setTip(String
									.format(activity
											.getResources()
											.getString(
													R.string.change_permission_tips),
											oldRole.equals("tenementAdmin") ? activity
													.getResources().getString(
															R.string.tenement_admin)
													: activity.getResources()
															.getString(
																	R.string.tenement_superadmin),
											newRole.equals("tenementAdmin") ? activity
													.getResources().getString(
															R.string.tenement_admin)
													: activity.getResources()
															.getString(
																	R.string.tenement_superadmin)));
				}
				// Because the dialog cannot be cancelled, Done is the only way out, and Done
				// always leads to fallbackToLogin.
				doneDialog.setCancelable(false);
				doneDialog.setDoneListener(new DoneCallback() {

					@Override
					public void onDone() {
						activity.fallbackToLogin();
					}
				});
				doneDialog.show();
			}
		});

	}


}
