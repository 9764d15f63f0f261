/*
 * Moves ConfCallActivity into a joined conference. It shows a progress dialog that ignores the
 * back key, and the background step calls updateMemberStatus and always returns true. The result
 * step dismisses the dialog and stops ringing and vibration. It then opens ConfOperationActivity
 * with the conference, the call id and both mode extras set to 4, and finishes.
 */
package com.renlelia.qixin.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.xyjt.R;

/**
 * Asynchronous task to connect a conference
 */
class ConnectConfTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Execute task on a background thread and return result
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        return connectConference(params);
    }
    /**
     * Process result on UI thread 
     */
    @Override
    protected void onPostExecute(Boolean result) {
        onConnectResult(result);
    }
    

    final ConfCallActivity activity;
    
    /**
     * Constructor
     */
    ConnectConfTask( ConfCallActivity activity ){
    	this.activity = activity;
    }

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		activity.dialog = CommonDialogs.showProgressDialog(activity, activity.getResources().getString(R.string.tip), activity.getResources().getString(R.string.connecting_conf));
		// Swallow the back key while connecting
		activity.dialog.setOnKeyListener(
			new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Returning true for the back key consumes it so the dialog stays; other keys
					// pass through.
					return keyCode == KeyEvent.KEYCODE_BACK;
				}
			});
	}
	
	protected Boolean connectConference(Void... params){
		// updateMemberStatus is called here on the background thread, not the UI thread.
		activity.updateMemberStatus();

		return true;
	}
	
	protected void onConnectResult(Boolean result) {
		super.onPostExecute(result);
		
		// The dialog is dismissed only while it is showing and the activity is not finishing.
		if (activity.dialog != null && activity.dialog.isShowing() && !activity.isFinishing()) {
			activity.dialog.dismiss();
        }
		
		try {
			activity.sipPhoneManager.stopRingAndVibrate();
		} catch (RemoteException e) {
			// A remote failure is printed, and the hand-off to ConfOperationActivity still
			// happens.
			e.printStackTrace();
		}

		Intent intent = new Intent(activity,ConfOperationActivity.class);
        intent.putExtra("conference", activity.conference);
        intent.putExtra("cid", activity.callId);
        intent.putExtra("view_flag", 4);
        intent.putExtra("pick_from_where", 4);
        activity.startActivity(intent);
        activity.finish();
	}
	
}
