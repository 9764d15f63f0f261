package com.renlelia.qixin.ui;

import android.os.AsyncTask;
import android.os.RemoteException;

import com.renlelia.qixin.service.CallTimeLimit;
import com.renlelia.qixin.utils.CommonDialogs;

/**
 * Asynchronous task to query call time limit
 */
class CallTimeLimitTask extends AsyncTask<Void, Void, CallTimeLimit> {
    /**
     * Execute task on a background thread and return result
     */
    @Override
    protected CallTimeLimit doInBackground(Void... params) {
        // Runs on a worker thread; the result is shown on the UI thread by onPostExecute.
        return queryCallTimeLimit(params);
    }
    /**
     * Process result on UI thread 
     */
    @Override
    protected void onPostExecute(CallTimeLimit result) {
        showCallTimeLimit(result);
    }
    

    final ConfOperationActivity activity;
    
    /**
     * Constructor
     */
    CallTimeLimitTask( ConfOperationActivity activity ){
    	this.activity = activity;
    }
    
	/**
	 * Queries the available call minutes
	 * @return the call time limit, or null on failure
	 */
	protected CallTimeLimit queryCallTimeLimit(Void... params){
		try {
			return activity.conferenceManager.checkAvailMinute();
		} catch (RemoteException e) {
			// A failed remote call is logged and turns into a null result.
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Shows the available call minutes
	 * @param callTimeLimit the call time limit to show
	 */
	protected void showCallTimeLimit(CallTimeLimit callTimeLimit){
		// A null result, from a failed query, shows nothing.
		if (callTimeLimit != null){
			CommonDialogs.showAvailableMinuteDialog(activity, callTimeLimit);
		}
	}
}
