/*
 * Background task that brings local data back in line for MainActivity. On a worker thread it
 * refreshes local contacts only when the system contact version differs from the stored one. It
 * then marks chat room avatars for update and flags unsent messages, interrupted transfers and
 * interrupted files. When it ends, onPostExecute on the UI thread tells the core service's contact
 * manager that the sync has completed.
 */
package com.renlelia.qixin.ui;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.renlelia.qixin.exception.NoPermissionException;
import com.renlelia.qixin.providers.ChatRoomProvider;
import com.renlelia.qixin.providers.LocalContactStore;
import com.renlelia.qixin.providers.NonTextMessageStore;
import com.renlelia.qixin.providers.OfflineFileDao;
import com.renlelia.qixin.providers.TextMessageDao;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

class ContactSyncTask2 extends AsyncTask<Void, Void, Void> {
    final MainActivity activity;

    ContactSyncTask2(MainActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        /**
         * 检测联系人版本是否一致，如不一致，刷新同步联系人。调用内部接口，非服务接口
         */
        try {
            String preVersion = PreferenceStore.getSysContactVersion(activity);

            String version = LocalContactStore.getInstance(activity).getRawContactVersions();
            // The new version is saved before the comparison, so the next run compares against
            // this run's value.
            PreferenceStore.saveSysContactVersion(activity, version);
            JeLog.d(MainActivity.TAG, "preVersion equals version: " + preVersion.equals(version));
            if (!preVersion.equals(version)) {
                LocalContactStore.getInstance(activity).refreshLocalContacts();
            }

            ChatRoomProvider.getInstance(activity).markAvatarUpdateNeeded();

            TextMessageDao.getInstance(activity).markUnsentAsError();
            NonTextMessageStore.getInstance(activity).markInterruptedTransfers();
            OfflineFileDao.getInstance(activity).markInterruptedFilesAsError();

        } catch (NoPermissionException NPE) {
            // A NoPermissionException from any step skips the steps after it. The message is
            // posted to the main looper because this method runs on a worker thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CommonDialogs.showCancelableMessage(activity,
                            activity.getResources().getString(R.string.cannot_read_contacts), true);
                }
            });

        }
        return null;
    }

    /**
     * The system calls this to perform work in the UI thread and delivers
     * the result from doInBackground()
     */
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // This also runs when the permission error was caught, so listeners are notified on both
        // paths.
        try {
            //同步完成了去广播消息
            activity.coreService.getLocalContactManager().fireContactSyncCompletedListener();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
