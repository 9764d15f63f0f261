/*
 * Saves edits to the user's own profile card. On the UI thread, onPreExecute compares the name,
 * English name and signature with the activity's vcard and queues only the changed fields.
 * doInBackground sends them through the vcard manager, and onSaveResult closes the progress dialog
 * and reports. Result codes: 0 nothing changed, 1 saved, 2 failed.
 */
package com.renlelia.qixin.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.view.View;
import android.widget.Toast;

import com.renlelia.qixin.service.VCardItem;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存输入的用户信息
 * @file ProfileSaveTask.java
 */
class ProfileSaveTask extends AsyncTask<String, Void, Integer> {

    final EditMyProfileActivity activity;
    /**
     * Holds only the fields that differ from the stored vcard. It is filled in onPreExecute before
     * the background step reads it.
     */
    List<VCardItem> vcardItems = new ArrayList<VCardItem>();
    private String nickName;
    private String engName;

    public ProfileSaveTask(EditMyProfileActivity activity) {
        this.activity = activity;
        vcardItems.clear();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        nickName = activity.nameEdit.getText().toString();
        if (!nickName.equals(activity.vcard.getNickName()))    //判断内容是否有变化
        {
            // Each item has an empty first value, then the key name, englishName or signature,
            // then the new text.
            vcardItems.add(new VCardItem("", "name", nickName));
        }

        engName = activity.englishNameEdit.getText().toString();
        if (!engName.equals(activity.vcard.getEngName())) {
            vcardItems.add(new VCardItem("", "englishName", engName));
        }

        if (!activity.signature.equals(activity.vcard.getSignatrue())) {
            vcardItems.add(new VCardItem("", "signature", activity.signature));
        }

        activity.progressDialog = CommonDialogs.showProgressDialog(activity, activity.getResources().getString(R.string.modify_vcard),
                activity.getResources().getString(R.string.submitting));
    }

    @Override
    protected Integer doInBackground(String... params) {
        // With no changes nothing is sent, and the 0 result only closes the progress dialog in
        // onSaveResult.
        if (vcardItems.isEmpty()) {
            return 0;
        }
        boolean result = false;
        try {
            // A RemoteException leaves result false, so it is reported the same way as a rejected
            // update, as 2.
            result = activity.vcardManager.updateVcard(vcardItems);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (result) {
            return 1;
        } else {
            return 2;
        }
    }

    protected void onSaveResult(Integer result) {
        super.onPostExecute(result);
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        switch (result) {
            case 1: {
                // The local vcard is updated only after a confirmed save, so the next comparison
                // is against the saved values. RESULT_OK tells the caller that the profile
                // changed.
                activity.setResult(Activity.RESULT_OK);
                activity.vcard.setNickName(nickName);
                activity.vcard.setEngName(engName);
                activity.vcard.setSignatrue(activity.signature);
                Toast.makeText(activity, activity.getResources().getString(R.string.save_succ), Toast.LENGTH_SHORT).show();
                break;
            }

            case 2: {
                // Failure shows a tip dialog with no button handler. The vcard is left untouched,
                // so the same edits count as changes on a retry.
                String msg = activity.getResources().getString(R.string.network_wrong);
                CommonDialogs.showTipDialog(activity, msg, (View.OnClickListener) null);
                break;
            }
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        onSaveResult(result);
    }
}
