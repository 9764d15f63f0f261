/*
 * In the background, requests a download token from the offline transfer manager and then page 1
 * of public accounts. Back on the main thread, it starts five follow-up loaders: archive, friends,
 * friend applies, chat rooms and vCards. The constructor reads three stored receive stamps from
 * PreferenceStore. The context passed in must be the CoreService itself, because startSubTasks
 * casts it to that type.
 */
package com.renlelia.qixin.ui.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.renlelia.qixin.CoreService;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.utils.PreferenceStore;

import java.util.concurrent.Executors;

public class DownloadTokenTask extends AsyncTask<Void, Integer, Void> {
	CoreService coreService = null;
	ICoreService remoteCoreService = null;

	String lastRevPacketStamp = "";
	String lastRevOffFileStamp = "";
	String lastRevNotification = "";
	Context context;

	public DownloadTokenTask(CoreService coreService, Context context) {
		this.coreService = coreService;
		this.context = context;

		this.lastRevPacketStamp = PreferenceStore.getLastRevPacketStamp(this.context);
		this.lastRevOffFileStamp = PreferenceStore.getLastRevOffFileStamp(this.context);
		this.lastRevNotification = PreferenceStore.getLastRevNotificationStamp(this.context);
	}

	@Override
	protected Void doInBackground(Void... params) {
		requestDownloadTokens();
		return null;
	}

	protected Void requestDownloadTokens() {
		if (coreService != null) {
			try {
				// If the token request throws, the public-account request in the same try is
				// skipped.
				coreService.offlineTransferManager.applyDonwloadToken();
				coreService.publicAccountManager.getPublicAccounts(null, 1);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		if (remoteCoreService != null) {
			try {
				remoteCoreService.getOfflineTransferManager().applyDonwloadToken();
				remoteCoreService.getPublicAccountManager().getPublicAccounts(null, 1);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		startSubTasks(result);
	}

	protected void startSubTasks(Void result) {
		super.onPostExecute(result);
		FetchArchiveTask fetchArcTask = new FetchArchiveTask(context, coreService);
		// Each task gets its own new cached thread pool, so all five run in parallel and none
		// waits for another.
		fetchArcTask.executeOnExecutor(Executors.newCachedThreadPool());

		// This cast throws ClassCastException unless the context is the CoreService instance.
		LoadFriendsTask loadFriendsTask = new LoadFriendsTask((CoreService) context);
		loadFriendsTask.executeOnExecutor(Executors.newCachedThreadPool());

		LoadFriendApplyTask loadFriendApply = new LoadFriendApplyTask(context, (CoreService) context);
		loadFriendApply.executeOnExecutor(Executors.newCachedThreadPool());

		LoadChatRoomsTask loadCharRoomsTask = new LoadChatRoomsTask(context, (CoreService) context);
		loadCharRoomsTask.executeOnExecutor(Executors.newCachedThreadPool());

		SyncVcardTask syncVcardTask = new SyncVcardTask((CoreService) context);
		syncVcardTask.executeOnExecutor(Executors.newCachedThreadPool());
	}

}
