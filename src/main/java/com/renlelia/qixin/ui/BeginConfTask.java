/*
 * Runs against a ConfAppointmentActivity. onPreExecute shows a progress dialog on the UI thread.
 * doInBackground builds a ConferenceProperty from the activity's title, member list and chairman
 * and passes it to the conference manager, and onPostExecute dismisses the dialog. Every result is
 * written back into fields of the activity, so conferenceManager, memberList and helper must be
 * set before execute is called. A non-empty conference serial after makeConference counts as
 * success; otherwise a 203 message goes to the helper handler and the result is false.
 */
package com.renlelia.qixin.ui;

import android.os.AsyncTask;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.renlelia.qixin.service.ConferenceProperty;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.dialog.DoingDialog;
import com.renlelia.qixin.ui.dialog.DoneDialog;
import com.renlelia.xyjt.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Asynchronous task to begin a conference
 */
class BeginConfTask extends AsyncTask<Integer, Integer, Boolean> {
    /**
     * Execute task on a background thread and return result
     */
    @Override
    protected Boolean doInBackground(Integer... params) {
        // The params are passed along, but beginConference never reads them.
        return beginConference(params);
    }
    /**
     * Process result on UI thread 
     */
    @Override
    protected void onPostExecute(Boolean result) {
        onBeginConfResult(result);
    }
    

    /**
     * The owner of every field this task reads and writes, held for the task's whole life.
     */
    final ConfAppointmentActivity activity;
    
    /**
     * Constructor
     */
    BeginConfTask( ConfAppointmentActivity activity ){
    	this.activity = activity;
    }
    
	/**
	 * Builds the conference property and asks the conference manager to make the conference
	 */
	protected Boolean beginConference(Integer... params) {
		try {
			// A serial left from an earlier query is only logged here; nothing is ended.
			if(!TextUtils.isEmpty(activity.conferenceManager.getQueryConfSN())){
				JeLog.d(ConfAppointmentActivity.TAG, "finish conference before begin conference...");
			}
			// Digits in a SimpleDateFormat pattern are literals, so this gives 14 characters: the
			// date, a fixed "00", then hour and minute. For example, at 09:05 the string ends in
			// "000905".
			String startTime = new SimpleDateFormat("yyyyMMdd00HHmm").format(new Date());
			
			activity.conferenceProperty = new ConferenceProperty();
			activity.conferenceProperty.setConfTitle(activity.confTitle);
			activity.conferenceProperty.setConfType(0); 
			activity.conferenceProperty.setCallType(0); 
			activity.conferenceProperty.setMemberCount(activity.memberList.size());
			activity.conferenceProperty.setListMemberInfo(activity.memberList);
			
			activity.conferenceProperty.setChairMan(activity.chairManId);
			
			JeLog.d(ConfAppointmentActivity.TAG, "BeginConf StartTime "+startTime);
			activity.conferenceProperty.setStartTime(startTime);
			// Epoch milliseconds at build time, reused below as the prefix of the local serial.
			activity.conferenceProperty.setStartNowTime(String.valueOf(new Date().getTime()));
			activity.conferenceManager.makeConference(activity.conferenceProperty);

			// Success is judged only by the manager holding a serial after makeConference, not by
			// any return value.
			if(!TextUtils.isEmpty(activity.conferenceManager.getConfSN())){
				JeLog.d(ConfAppointmentActivity.TAG, "[Conference Log] makeConference success ");
				activity.confSN = activity.conferenceManager.getConfSN();
				activity.confId = activity.conferenceManager.getConfId();
	        	activity.conferenceProperty.setConfSerial(String.valueOf(activity.confSN));
	        	// The local serial is the start-millis string followed by the serial, e.g. start
	        	// "1000" and serial "42" give "100042".
	        	activity.conferenceProperty.setLocalConfSerial(activity.conferenceProperty.getStartNowTime() + String.valueOf(activity.confSN));
	        	activity.conferenceProperty.setConfId(activity.conferenceManager.getConfId());
	        	return true;
			}else{
				JeLog.d(ConfAppointmentActivity.TAG, "[Conference Log] makeConference fail");
				Message msg = activity.helper.obtainMessage();
				msg.what = 203;
				activity.helper.sendMessage(msg);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * Dismiss the progress dialog and prepare the failure dialog
	 */
	protected void onBeginConfResult(Boolean result) {
		// Calls AsyncTask's own base onPostExecute, not this class's override that routed here.
		super.onPostExecute(result);
		
		if (result){
			activity.doingDialog.dismissAllowingStateLoss();
		}else{
			activity.doingDialog.dismissAllowingStateLoss();
			
			// On failure a DoneDialog with the begin-conference title and the not-enough-resources
			// tip is built and kept in activity.doneDialog.
			activity.doneDialog = new DoneDialog();
			activity.doneDialog.setTitle(activity.getResources().getString(R.string.begin_conf));
			activity.doneDialog.setTip(activity.getResources().getString(R.string.conf_resource_not_enough));
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// Runs before doInBackground, so doingDialog is already set when onBeginConfResult
		// dismisses it.
		activity.doingDialog = new DoingDialog();
		activity.doingDialog.setTitle(activity.getResources().getString(R.string.begin_conf));
		activity.doingDialog.setTip(activity.getResources().getString(R.string.sending_request));
		activity.doingDialog.show(activity.getSupportFragmentManager(), "DoingDialog");
	}
	
	
	
}
