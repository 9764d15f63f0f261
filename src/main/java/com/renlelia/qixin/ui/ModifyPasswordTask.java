/*
 * Changes the user's password off the UI thread. onPreExecute shows a progress dialog, then
 * doInBackground calls modifyPwd with the stored account and activity.password. onPostExecute
 * turns the integer result into a toast or, on success, a relogin flow. The task needs
 * activity.xmppConnection to have been set by the service connection before it runs.
 */
package com.renlelia.qixin.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.view.View;
import android.widget.Toast;

import com.renlelia.xyjt.R;
import com.renlelia.qixin.ui.account.AccountLoginConnectActivity;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.ConfigUtils;

final class ModifyPasswordTask extends AsyncTask {
    final ModifyPasswordActivity activity;

    ModifyPasswordTask(final ModifyPasswordActivity modifyPasswordActivity) {
        this.activity = modifyPasswordActivity;
    }

    protected Integer modifyPassword(final Integer... params) {
        // Starts at 0, so a RemoteException is reported as the server-failure toast.
        int result = 0;
        try {
            result = activity.xmppConnection.modifyPwd(
                    ConfigUtils.getAccount(activity),
                    activity.password);
        } catch (final RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is stored on the activity so onModifyResult can dismiss it.
        activity.dialog = CommonDialogs.showProgressDialog(
                activity,
                activity.getResources().getString(R.string.modifying_pwd_title),
                activity.getResources()
                        .getString(R.string.sending_request));
        activity.dialog.show();
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        // The execute parameters are not forwarded; modifyPassword does not read its params.
        return modifyPassword();
    }

    /**
     * Result codes: 0 server failure, 2 busy, 1 success, 7 a password-policy message from
     * ConfigUtils. Any other value only dismisses the progress dialog.
     */
    protected void onModifyResult(final Integer result) {
        super.onPostExecute(result);
        if (activity.dialog != null) {
            activity.dialog.dismiss();
        }
        if (result == 0) {
            CustomToast.makeCustomText(
                    activity,
                    activity.getResources().getString(
                            R.string.modify_fail_server),
                    Toast.LENGTH_SHORT).show();
        } else if (result == 2) {
            CustomToast.makeCustomText(
                    activity,
                    activity.getResources()
                            .getString(R.string.modify_fail_busy),
                    Toast.LENGTH_SHORT).show();
        } else if (result == 1) {
            // The new password is saved before the relogin screen is opened with it.
            ConfigUtils.setPassword(activity,
                    activity.password);
            activity.loadingDialog = CommonDialogs.showTipDialog(
                    activity,
                    activity.getResources().getString(
                            R.string.modify_succ_tip),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(final View view) {
                            if (activity.loadingDialog != null) {
                                if (activity.loadingDialog.isShowing()) {
                                    activity.loadingDialog.dismiss();
                                }
                            }

                            // The service is stopped before AccountLoginConnectActivity starts
                            // with the account and new password. finish() removes this screen, so
                            // Back from login does not return to it.
                            activity.stopService(ModifyPasswordActivity.serviceIntent);

                            final Intent intent = AccountLoginConnectActivity
                                    .createIntent(
                                            activity,
                                            ConfigUtils.getAccount(activity),
                                            activity.password);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    });
            activity.loadingDialog.show();
        } else if (result == 7) {
            CustomToast.makeCustomText(activity,
                    ConfigUtils.getPwdPolicyMessage(activity),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        onModifyResult((Integer) o);
    }
}
