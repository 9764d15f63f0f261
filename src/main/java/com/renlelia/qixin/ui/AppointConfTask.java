/*
 * Books a conference appointment off the UI thread, using the fields of ConfAppointmentActivity.
 * onPreExecute shows a progress dialog and stores it on the activity. doInBackground builds a
 * ConferenceProperty from the title, member list, chairman and start time and passes it to the
 * conference manager. onPostExecute dismisses that dialog. The outcome goes to the activity's
 * helper handler as message what 1 or 2, chosen by whether the manager then holds a conference
 * serial number.
 */
package com.renlelia.qixin.ui;

import android.os.AsyncTask;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.renlelia.qixin.service.ConferenceProperty;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.dialog.DoingDialog;
import com.renlelia.xyjt.R;

import java.text.SimpleDateFormat;

class AppointConfTask extends AsyncTask {

    final ConfAppointmentActivity activity;

    AppointConfTask(ConfAppointmentActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return createConference();
    }

    @Override
    protected void onPostExecute(Object result) {
        dismissProgress((Boolean) result);
    }

    protected Boolean createConference(Integer... integers) {

        try {
            if (!TextUtils.isEmpty(activity.conferenceManager.getQueryConfSN())) {
                JeLog.d(ConfAppointmentActivity.TAG, "finish conference before begin conference...");
            }

            // The "00" is literal text between day and hour, so the result is 14 characters: year,
            // month, day, "00", 24-hour hour, minute, in the device's time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd00HHmm");
            // A fresh property object replaces the activity's previous one on each run, so values
            // from an earlier booking are not carried over.
            activity.conferenceProperty = new ConferenceProperty();

            activity.conferenceProperty.setConfTitle(activity.titleEdit.getText().toString());
            activity.conferenceProperty.setConfType(5);
            activity.conferenceProperty.setCallType(1);
            activity.conferenceProperty.setMemberCount(activity.memberList.size());
            activity.conferenceProperty.setListMemberInfo(activity.memberList);
            activity.conferenceProperty.setChairMan(activity.chairManId);
            JeLog.d(ConfAppointmentActivity.TAG, "AppointConf StartTime " + formatter.format(activity.startTimeMillis));
            activity.conferenceProperty.setStartTime(formatter.format(activity.startTimeMillis));
            activity.conferenceManager.makeConference(activity.conferenceProperty);
            // Success is judged after makeConference returns, by whether the manager now holds a
            // non-empty serial number.
            if (!TextUtils.isEmpty(activity.conferenceManager.getConfSN())) {
                //预约成功
                Message msg = activity.helper.obtainMessage();
                msg.what = 1;
                activity.helper.sendMessage(msg);
            } else {
                //预约失败
                Message msg = activity.helper.obtainMessage();
                msg.what = 2;
                activity.helper.sendMessage(msg);
            }
        } catch (RemoteException e) {
            // On a RemoteException no message is sent to the helper, but the dialog is still
            // dismissed in onPostExecute.
            e.printStackTrace();
        }
        return false;
    }

    protected void dismissProgress(Boolean createSuccess) {
        super.onPostExecute(createSuccess);
        // dismissAllowingStateLoss lets the dialog close even after the activity has saved its
        // state; the dialog must already have been created in onPreExecute.
        activity.doingDialog.dismissAllowingStateLoss();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.doingDialog = new DoingDialog();
        activity.doingDialog.setTitle(activity.getResources().getString(R.string.conf_appointment));
        activity.doingDialog.setTip(activity.getResources().getString(R.string.sending_request));
        activity.doingDialog.show(activity.getSupportFragmentManager(), "DoingDialog");
    }
}
