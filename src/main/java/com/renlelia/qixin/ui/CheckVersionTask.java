/*
 * Fetches the latest app version on a background thread through the core service's version
 * manager, then on the main thread decides whether to show an upgrade dialog. No dialog appears
 * when the user skipped this exact version (unless the update type is "force"), when ConfigUtils
 * says updates may not be shown, or when one is already showing. The dialog's button either
 * records the version as skipped or, for a forced update, dismisses and sends the activity back to
 * login.
 */
package com.renlelia.qixin.ui;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;

import com.renlelia.qixin.service.Version;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.ConfigUtils;

class CheckVersionTask extends AsyncTask<Void, Void, Version> {
    final MainActivity activity;

    CheckVersionTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Version doInBackground(Void... params) {
        return fetchVersion(params);
    }

    @Override
    protected void onPostExecute(Version result) {
        showUpdateDialog(result);
    }

    /**
     * Returns null when the remote call throws, which makes showUpdateDialog do nothing.
     */
    protected Version fetchVersion(Void... params) {
        Version version = null;
        try {
            version = activity.coreService.getVersionManager().checkVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return version;
    }

    protected void showUpdateDialog(Version mVersion) {
        super.onPostExecute(mVersion);
        if (mVersion != null) {
            final String updateType = mVersion.getUpdateType();
            final String versionStr = mVersion.getVersionStr();
            String skippedVersion = ConfigUtils.getSkippedVersion(activity);
            // A stored skipped version suppresses the dialog only when it equals this version
            // string, and never for a forced update.
            if (!TextUtils.isEmpty(skippedVersion) && skippedVersion.equals(versionStr) && !updateType.equals("force"))
                return;

            if (!ConfigUtils.canShowUpdate(activity))
                return;

            // Keeps a repeated check from opening a second dialog over one still open.
            if (activity.upgradeDialog != null && activity.upgradeDialog.isShowing())
                return;

            activity.upgradeDialog = CommonDialogs.showUpgradeDialog(activity, mVersion,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (updateType.equals("force")) {
                                activity.upgradeDialog.dismiss();
                                activity.fallbackToLogin();
                            } else {
                                ConfigUtils.setSkippedVersion(activity, versionStr);
                                activity.upgradeDialog.dismiss();
                            }
                        }
                    });
        }
    }
}
