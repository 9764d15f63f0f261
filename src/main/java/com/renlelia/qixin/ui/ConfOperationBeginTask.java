/*
 * Starts a conference from ConfOperationActivity. The pre-step adds a progress dialog through a
 * fragment transaction. The background step builds a ConferenceProperty, flags the SIP phone
 * manager as beginning a conference and calls makeConference, and the post-step updates the
 * screen. A non-empty serial means success: the serial and id are copied into the activity,
 * isInConference is set and 201 goes to its handler. A missing serial sends 203 with the manager's
 * result message. A remote error clears the begin flag if this task set it and sends 203 with the
 * exception text.
 */
package com.renlelia.qixin.ui;

import android.os.AsyncTask;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.renlelia.qixin.service.ConfMemberInfo;
import com.renlelia.qixin.service.ConferenceProperty;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.dialog.DoingDialog;
import com.renlelia.qixin.utils.NotificationHelper;
import com.renlelia.qixin.utils.PhoneUtils;
import com.renlelia.xyjt.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Asynchronous task to begin a conference
 */
class ConfOperationBeginTask extends AsyncTask<Integer, Void, Boolean> {
    /**
     * Execute task on a background thread and return result
     */
    @Override
    protected Boolean doInBackground(Integer... params) {
        return beginConference(params);
    }
    /**
     * Process result on UI thread 
     */
    @Override
    protected void onPostExecute(Boolean result) {
        onBeginConfResult(result);
    }
    

    final ConfOperationActivity activity;
    
    /**
     * Constructor
     */
    ConfOperationBeginTask( ConfOperationActivity activity ){
    	this.activity = activity;
    }
    
	/**
	 * Builds the conference property and asks the conference manager to make the conference
	 */
	protected Boolean beginConference(Integer... params) {
		// Records whether setBeginConf(true) was reached, so the catch resets only a flag this
		// task set.
		boolean beginConfSet = false;
		try {
			if(!TextUtils.isEmpty(activity.conferenceManager.getQueryConfSN())){
				JeLog.d(ConfOperationActivity.TAG, "finish conference before begin conference...");
			}
			String startTime = new SimpleDateFormat("yyyyMMdd00HHmm").format(new Date());
			
			activity.conferenceProperty = new ConferenceProperty();
			// The title is the first member's name plus a default suffix string, so memberList
			// must not be empty here.
			activity.conferenceProperty.setConfTitle(((ConfMemberInfo) activity.memberList.get(0)).getName()+activity.resources.getString(R.string.conf_default_title_name));
			activity.conferenceProperty.setConfType(0); 
			activity.conferenceProperty.setCallType(0); 
			activity.conferenceProperty.setMemberCount(activity.memberList.size());
			activity.conferenceProperty.setListMemberInfo(activity.memberList);
			
			activity.conferenceProperty.setChairMan(activity.chairMan);
			
			JeLog.d(ConfOperationActivity.TAG, "BeginConf StartTime "+startTime);
			activity.conferenceProperty.setStartTime(startTime);
			// Epoch milliseconds as a string; it becomes the prefix of the local serial below.
			activity.conferenceProperty.setStartNowTime(String.valueOf(new Date().getTime()));
			activity.coreService.getSipPhoneManager().setBeginConf(true);
			beginConfSet = true;
			activity.conferenceManager.makeConference(activity.conferenceProperty);

			JeLog.d(ConfOperationActivity.TAG, "[Conference Log] mIsInConference is " + activity.isInConference 
					+ " makeConference confSN: " + activity.conferenceManager.getConfSN()
					+ " mConfId: " + activity.conferenceManager.getConfId());


			if(!TextUtils.isEmpty(activity.conferenceManager.getConfSN())){
				JeLog.d(ConfOperationActivity.TAG, "[Conference Log] makeConference success ");
				// confId receives the manager's serial and confIdValue receives its id.
				activity.confId = activity.conferenceManager.getConfSN();
				activity.confIdValue = activity.conferenceManager.getConfId();
	        	activity.conferenceProperty.setConfSerial(String.valueOf(activity.confId));
	        	// For example, start "1000" and serial "42" give the local serial "100042".
	        	activity.conferenceProperty.setLocalConfSerial(activity.conferenceProperty.getStartNowTime() + String.valueOf(activity.confId));
	        	activity.conferenceProperty.setConfId(activity.conferenceManager.getConfId());
                 
	        	activity.isInConference = true;
				Message msg = activity.handler.obtainMessage();
				msg.what = 201;
				activity.handler.sendMessage(msg);				
				
				return true;
			}else{
				JeLog.d(ConfOperationActivity.TAG, "[Conference Log] makeConference fail");
				Message msg = activity.handler.obtainMessage();
				msg.what = 203;
				msg.obj = activity.conferenceManager.getResultMessage();
				activity.handler.sendMessage(msg);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			if (beginConfSet) {
				try {
					activity.coreService.getSipPhoneManager().setBeginConf(false);
				} catch (Exception ignored) {
				}
			}
			Message msg = activity.handler.obtainMessage();
			msg.what = 203;
			msg.obj = e.getMessage();
			activity.handler.sendMessage(msg);
		}
		
		return false;
	}

	/**
	 * Update the screen after the begin request has been answered
	 */
	protected void onBeginConfResult(Boolean result) {
		// Calls AsyncTask's base onPostExecute, not the override that called this method.
		super.onPostExecute(result);
		
		if (result){
			// On success with a mobile number for the first member, the activity stays open. The
			// dialog goes, the wake lock's count flag is set and a call notification shown when a
			// wake lock exists, and the control view is shown. Any other number finishes the
			// activity.
			if (PhoneUtils.isMobileNumber(((ConfMemberInfo) activity.memberList.get(0)).getPhone().getPhoneNum())){
				activity.doingDialog.dismissAllowingStateLoss();
                if (activity.wakeLock != null) {
                    activity.wakeLock.setCountFlag();
                    NotificationHelper.showCallNotification(activity, activity.wakeLock);                    
                }
				
				activity.showControlView();
				activity.controlFragment.updateState(false);
			}else{
				activity.finish();
			}
            // Runs in both success branches, so the dialog is also dismissed after finish.
            if (activity.doingDialog != null) {
                 activity.doingDialog.dismiss();
            }
			
		}else{
			activity.doingDialog.dismissAllowingStateLoss();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		activity.doingDialog = new DoingDialog();
		activity.doingDialog.setTitle(activity.resources.getString(R.string.begin_conf));
		activity.doingDialog.setTip(activity.resources.getString(R.string.sending_request));

         // The dialog is added with commitAllowingStateLoss instead of show, so the add does not
         // throw once the activity's state has been saved.
         FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
         ft.add(activity.doingDialog , null);
         ft.commitAllowingStateLoss();
	}
	
	
}
