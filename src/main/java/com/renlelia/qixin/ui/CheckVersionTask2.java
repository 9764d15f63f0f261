/*
 * Checks for a newer app version in the background and reports the outcome with dialogs on the
 * settings screen. onPreExecute can show a progress dialog, fetchVersion asks versionManager off
 * the UI thread, and handleVersion dismisses that dialog and then shows an upgrade, no-upgrade or
 * error dialog. The mode value picks the behaviour: activity.checkStatus shows progress, and
 * activity.defaultState keeps the check silent. The activity's progressDialog and hasNewVersion
 * fields are the state it shares.
 */
package com.renlelia.qixin.ui;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.renlelia.qixin.service.Version;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.xyjt.R;

class CheckVersionTask2 extends AsyncTask<Void, Void, Version> {

    final SettingActivity activity;
    int mode = 0;
    /**
     * The upgrade dialog is kept so VersionUpdateClickListener can dismiss it.
     */
    Dialog dialog;

    @Override
    protected Version doInBackground(Void... params) {
        return fetchVersion(params);
    }

    @Override
    protected void onPostExecute(Version result) {
        handleVersion(result);
    }

    public CheckVersionTask2(SettingActivity activity, int mode) {
        super();
        this.activity = activity;
        this.mode = mode;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mode == activity.checkStatus) {
            activity.progressDialog = CommonDialogs.showProgressDialog(activity,
                    activity.getResources().getString(R.string.checking_update), activity.getResources()
                            .getString(R.string.sending_request));
            activity.progressDialog.setOnKeyListener(new VersionCheckBackKeyListener(this));
        }
    }

    protected Version fetchVersion(Void... params) {
        Version version = null;
        try {
            // A RemoteException leaves version null, which handleVersion reports as a check error.
            version = activity.versionManager.checkVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return version;
    }

    protected void handleVersion(Version result) {

        super.onPostExecute(result);
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        // In silent mode the result is discarded once the progress dialog is closed, so no dialog
        // is shown and no flag changes.
        if (mode == activity.defaultState)
            return;
        if (result != null) {
            // The decision comes from ConfigUtils given the activity, not from fields read off
            // result here.
            if (ConfigUtils.hasNewVersion(activity)) {
                // 检查到新版本，决定是否需要升级
                activity.hasNewVersion = true;
                dialog = CommonDialogs.showUpgradeDialog(activity, result, new VersionUpdateClickListener(this, result));
            } else {
                // 没有检测到新版本
                activity.hasNewVersion = false;
                CommonDialogs.showNoUpgradeDialog(activity);
            }

            if(activity.listAdapter != null){
                activity.listAdapter.notifyDataSetChanged();
            }
        } else {
            CommonDialogs.showTipDialog(activity, activity.getResources().getString(R.string.check_update_error), null);
        }
    }
}
