/*
 * The AIDL-side manager that keeps a cross-process list of contact-sync listeners and calls each
 * of them when a sync completes. The context and XMPP connection are only stored.
 */
package com.renlelia.qixin.service;

import android.content.Context;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.renlelia.qixin.service.aidl.IContactSyncListener;
import com.renlelia.qixin.service.aidl.ILocalContactManager;

import org.jivesoftware.smack.XMPPConnection;

public class LocalContactManager  extends ILocalContactManager.Stub {

	private final static String TAG = LocalContactManager.class.getSimpleName();
	private Context mService;
	private XMPPConnection mConnection;

	
	private final RemoteCallbackList<IContactSyncListener> mContactSyncListeners = 
		new RemoteCallbackList<IContactSyncListener>();


	public LocalContactManager(Context context, XMPPConnection connection) {
		mService = context;
		mConnection = connection;

	}

	@Override
	public void addContactSyncListener(IContactSyncListener listener) {
		
		mContactSyncListeners.register(listener);
		
	}
	
	@Override
	public void removeContactSyncListener(IContactSyncListener listener) {
		
		mContactSyncListeners.unregister(listener);
		
	}

	@Override
	public void fireContactSyncCompletedListener(){


		// beginBroadcast takes a snapshot of the registered callbacks and must be paired with
		// finishBroadcast below. A listener whose onCompleted throws RemoteException is logged,
		// and the loop goes on to the rest.
		final int N = mContactSyncListeners.beginBroadcast();

		for(int i = 0; i < N; i++){
			IContactSyncListener listener = mContactSyncListeners.getBroadcastItem(i);

			if(listener != null){
				try{
					listener.onCompleted();
				}catch(RemoteException e){
					e.printStackTrace();
				}
			}
		}

		mContactSyncListeners.finishBroadcast();
	}
}
