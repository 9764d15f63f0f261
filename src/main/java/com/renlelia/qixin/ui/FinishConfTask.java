package com.renlelia.qixin.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.xyjt.R;

/**
 * Asynchronous task to finish a conference
 */
class FinishConfTask extends AsyncTask<Integer, Void, Boolean> {
    /**
     * Execute task on a background thread and return result
     */
    @Override
    protected Boolean doInBackground(Integer... params) {
        return finishConference(params);
    }
    /**
     * Process result on UI thread 
     */
    @Override
    protected void onPostExecute(Boolean result) {
        onFinishConfResult(result);
    }
    

    final ConfOperationActivity activity;
    
    /**
     * Constructor
     */
    FinishConfTask( ConfOperationActivity activity ){
    	this.activity = activity;
    }

	/**
	 * Finishes the current conference
	 * @return whether the conference was finished
	 */
	protected Boolean finishConference(Integer... params){
		try {
			// The serial to finish is read from the manager at the moment the task runs.
			boolean result = activity.conferenceManager.finishConference(activity.conferenceManager.getConfSN());
			// Only cleared when finishConference returns without throwing.
			activity.coreService.getSipPhoneManager().setBeginConf(false);
			return result;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Closes the progress dialog and handles a finished conference
	 * @param result whether the conference was finished
	 */
	protected void onFinishConfResult(Boolean result) {
		super.onPostExecute(result);
		// exitDialog is created in onPreExecute, so it is set by the time this runs.
		if (activity.exitDialog.isShowing()){
			activity.exitDialog.dismiss();
		}
		if (result){
			// Only a finished conference leads on to onEndConfSuccess; a failure just closes the
			// dialog.
			activity.onEndConfSuccess("");
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		activity.exitDialog = CommonDialogs.showProgressDialog(activity, activity.getResources().getString(R.string.finish_conf), activity.getResources().getString(R.string.sending_request));
		activity.exitDialog.setOnKeyListener(
			new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Consuming the back key keeps the progress dialog up until the finish request
					// is answered.
					if( keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});
	}
	
	
}
