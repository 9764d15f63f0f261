/*
 * Handles a server push announcing a new app version. If ApkFileChecker accepts the version and
 * the push carries both a version string and a download URL, the attached fragment is told about
 * it on the UI thread. For "force" updates an upgrade dialog is also shown, and its button sends
 * the user back to login. A push with an empty version string or URL is only logged.
 */
package com.renlelia.qixin.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.Version;
import com.renlelia.qixin.ui.listener.VersionListener;
import com.renlelia.qixin.utils.ApkFileChecker;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.ConfigUtils;

class MainVersionListener extends VersionListener {

    final MainActivity activity;

    MainVersionListener(final MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onVersionUpdate(final Version version) {

        // When checkVersion returns false the push is dropped with no log and no UI.
        if (ApkFileChecker.checkVersion(activity.getApplicationContext(),
                version.getVersionStr())) {
            if (!TextUtils.isEmpty(version.getVersionStr())
                    && !TextUtils.isEmpty(version.getDownloadUrl())) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // attachedFragment may be null when no fragment is attached. The fragment
                        // notice is then skipped, but a forced update still shows its dialog.
                        if (activity.attachedFragment != null) {
                            Log.i(MainActivity.TAG, "\u670d\u52a1\u5668\u63a8\u9001\u6d88\u606f: \u6709\u65b0\u7248\u672c\u5e94\u7528");
                            activity.attachedFragment.onVersionReceived(version);
                        }

                    }
                });

                // Any update type other than "force" only notifies the fragment.
                if (version.getUpdateType().equals("force")) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The dialog is kept on the activity so the click handler below can
                            // dismiss it.
                            activity.upgradeDialog = CommonDialogs.showUpgradeDialog(
                                    activity, version, new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // For "force" the handler dismisses the dialog and
                                            // falls back to login. The other branch stores the
                                            // version string as skipped before dismissing.
                                            if (version.getUpdateType().equals("force")) {
                                                activity.upgradeDialog.dismiss();
                                                activity.fallbackToLogin();
                                            } else {
                                                ConfigUtils.setSkippedVersion(activity.getApplicationContext(),
                                                        version.getVersionStr());
                                                activity.upgradeDialog.dismiss();
                                            }
                                        }
                                    });
                        }
                    });
                }
            } else {
                JeLog.v(MainActivity.TAG,
                        "Check Version Url is null! Maybe Eim Server has no apk file.");
            }
        }
    }
}
