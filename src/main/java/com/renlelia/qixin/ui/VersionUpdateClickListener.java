/*
 * Handles the upgrade dialog's button. A force update calls the activity's reload; otherwise the
 * offered version is saved as skipped and the dialog is closed.
 */
package com.renlelia.qixin.ui;

import android.view.View;

import com.renlelia.qixin.service.Version;
import com.renlelia.qixin.utils.ConfigUtils;

class VersionUpdateClickListener implements View.OnClickListener {
    final CheckVersionTask2 task;
    final Version version;

    VersionUpdateClickListener(CheckVersionTask2 task, Version version) {
        this.task = task;
        this.version = version;
    }

    @Override
    public void onClick(View v) {
        // Only the exact string force counts as forced, and the dialog is not dismissed on that
        // path.
        if (version.getUpdateType().equals("force")) {
            task.activity.reload();
        } else {
            //继续使用本地版本
            String versionStr = version.getVersionStr();
            ConfigUtils.setSkippedVersion(task.activity.getApplicationContext(), versionStr);
            task.dialog.dismiss();
        }
    }
}
