/*
 * Runs one status change off the main thread, with code 4000 and an empty message, on the
 * in-process UserManager given to the constructor, and also on the remote manager field when that
 * field is non-null.
 */
package com.renlelia.qixin.ui.task;

import android.os.AsyncTask;
import android.os.RemoteException;

import com.renlelia.qixin.service.UserManager;
import com.renlelia.qixin.service.aidl.IUserManager;

public class ChangeStatusTask extends AsyncTask<Void, Integer, Void> {

	private UserManager userManager = null;
	private IUserManager remoteUserManager = null;

	public ChangeStatusTask(UserManager userManager) {
		this.userManager = userManager;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (userManager != null) {
			userManager.changeStatus(4000, "");
		}
		if (remoteUserManager != null) {
			try {
				remoteUserManager.changeStatus(4000, "");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
