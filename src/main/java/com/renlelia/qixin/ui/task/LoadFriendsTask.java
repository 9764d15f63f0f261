/*
 * Loads friends from the in-process friend manager with arguments 0 and 1000, then updates the
 * session list. It does nothing when no CoreService is given.
 */
package com.renlelia.qixin.ui.task;

import android.os.AsyncTask;
import android.os.RemoteException;

import com.renlelia.qixin.CoreService;
import com.renlelia.qixin.service.aidl.ICoreService;

/**
 * 加载好友
 */
public class LoadFriendsTask extends AsyncTask<Void, Integer, Void> {
	@SuppressWarnings("unused")
	private static final String TAG = LoadFriendsTask.class.getSimpleName();
	private CoreService coreService = null;
	private ICoreService remoteCoreService = null;

	public LoadFriendsTask(CoreService coreService) {
		this.coreService = coreService;
	}

	@Override
	protected Void doInBackground(Void... params) {
		loadFriends();
		return null;
	}

	protected Void loadFriends() {
		if (coreService != null) {
			try {
				coreService.friendManager.getFriends(0, 1000);
				// Runs only after getFriends returned without a RemoteException; a failure there
				// skips the session update.
				coreService.sessionManager.updateSession();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
