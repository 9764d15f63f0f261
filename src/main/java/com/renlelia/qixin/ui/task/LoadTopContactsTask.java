/*
 * Loads top contacts in the background through the in-process manager given to the constructor,
 * and through the remote interface field when that field is non-null.
 */
package com.renlelia.qixin.ui.task;

import android.os.AsyncTask;
import android.os.RemoteException;

import com.renlelia.qixin.service.TopContactManager;
import com.renlelia.qixin.service.aidl.ITopContactManager;

public class LoadTopContactsTask extends AsyncTask<Void, Integer, Void> {

	private TopContactManager topContactManager = null;
	private ITopContactManager remoteTopContactManager = null;

	public LoadTopContactsTask(TopContactManager topContactManager) {
		this.topContactManager = topContactManager;
	}

	@Override
	protected Void doInBackground(Void... paramsVoids) {
		loadInBackground(paramsVoids);
		return null;
	}

	/**
	 * Each manager has its own try block, so a failure on one does not skip the other. The varargs
	 * are passed through but never read.
	 */
	protected Void loadInBackground(Void... paramsVoids) {
		if (topContactManager != null) {
			try {
				topContactManager.loadTopContacts();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if (remoteTopContactManager != null) {
			try {
				remoteTopContactManager.loadTopContacts();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
