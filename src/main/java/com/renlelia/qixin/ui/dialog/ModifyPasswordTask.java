/*
 * Runs a password change through the core service's IXmppConnection off the UI thread and shows
 * the outcome in the owning ModifyPasswordRespondDialog. doInBackground asks the connection to
 * change the original password to the new one and returns its integer code. onPostExecute swaps
 * the progress view for the result view, enables the positive button and maps the code to a
 * message. Code 1 also records the change through ConfigUtils, makes the dialog non-cancelable and
 * attaches RestartCallback to the positive button.
 */
package com.renlelia.qixin.ui.dialog;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renlelia.qixin.service.aidl.IXmppConnection;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.xyjt.R;

final class ModifyPasswordTask extends AsyncTask
{
    final ModifyPasswordRespondDialog dialog;
    ModifyPasswordTask(ModifyPasswordRespondDialog dialog){
        this.dialog = dialog;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Runs on a worker thread; the boxed Integer it returns arrives in onPostExecute on the UI
        // thread.
        return modifyPassword();
    }

    protected void onPostExecute(Object result)
    {
        // The cast relies on doInBackground always returning an Integer.
        showResult((Integer)result);
    }

    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    /**
     * Returns 0 when the service or its connection is null or the remote call throws; otherwise it
     * returns the connection's own code.
     */
    protected Integer modifyPassword(Integer... nums)
    {
        int result = 0;
        try
        {
            if (dialog.coreService != null)
            {
                IXmppConnection connection = dialog.coreService.getXmppConnection();

                if (connection != null)
                {
                    result = connection.modifyPwd(dialog.originPassword, dialog.newPassword);
                }
            }

        }
        catch (RemoteException e)
        {
            // A failed remote call leaves result at 0, which is shown as the generic failure text.
            e.printStackTrace();
        }

        return result;
    }

    protected void showResult(Integer result)
    {
        super.onPostExecute(result);

        Log.d(ModifyPasswordRespondDialog.TAG, "Modify password result: " + result);
        // The progress view is hidden and the result view shown before the message is filled in.
        dialog.doingView.setVisibility(View.GONE);
        dialog.doneView.setVisibility(View.VISIBLE);

        MaterialDialog mDialog = (MaterialDialog) dialog.getDialog();
        // The positive button is enabled only now, once a result is known.
        mDialog.getActionButton(DialogAction.POSITIVE)
               .setEnabled(true);

        // 0 also covers the local failures in modifyPassword; 1 is success; the other listed codes
        // each select their own message.
        switch (result)
        {
            case 0:
                dialog.msgText.setText(dialog.getResources().getString(R.string.do_fail));
                break;
            case 1:
                dialog.msgText.setText(dialog.getResources().getString(R.string.modify_passord_success));
                // On success, both ConfigUtils calls get the host activity, and the second marks
                // the password as modified.
                ConfigUtils.handlePasswordModified(dialog.getActivity());
                ConfigUtils.setPasswordModified(dialog.getActivity(), true);
                // Not cancelable, so the user must leave through the dialog's buttons, whose
                // positive callback is replaced next.
                dialog.setCancelable(false);

                ((MaterialDialog) dialog.getDialog()).getBuilder()
                        .callback(new RestartCallback(this));
                break;
            case 2:
                dialog.msgText.setText(dialog.getResources().getString(R.string.modify_passord_failed));
                break;
            case 3:
                dialog.msgText.setText(dialog.getResources().getString(R.string.item_not_found));
                break;
            case 4:
                dialog.msgText.setText(dialog.getResources().getString(R.string.not_allowed));
                break;
            case 5:
                dialog.msgText.setText(dialog.getResources().getString(R.string.not_authorized));
                break;
            case 6:
                dialog.msgText.setText(dialog.getResources().getString(R.string.internal_server_error));
                break;
            case 7:
                // Code 7 shows the password-policy text from ConfigUtils instead of a fixed string
                // resource.
                dialog.msgText.setText(ConfigUtils.getPwdPolicyMessage(dialog.getActivity()));
                break;
            // Unknown codes fall back to the same text as code 2.
            default:
                dialog.msgText.setText(dialog.getResources().getString(R.string.modify_passord_failed));
        }
    }
}
