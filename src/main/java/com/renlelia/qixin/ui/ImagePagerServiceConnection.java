/*
 * When bound, stores the core service interface in ImagePagerBrowserActivity. If the service
 * reports that it has not started, it opens WelcomeActivity and finishes the activity; no other
 * setup happens here.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.service.aidl.ICoreService;

/**
 * 开启服务连接
 *
 */
final class  ImagePagerServiceConnection implements ServiceConnection{
	final ImagePagerBrowserActivity activity;
	public ImagePagerServiceConnection(ImagePagerBrowserActivity activity) {
		super();
		this.activity = activity;
	}

	@Override 
	public void onServiceConnected(ComponentName name, IBinder service){
		activity.coreService = ICoreService.Stub.asInterface(service);
		try {
			if(!activity.coreService.isStarted()){
				Intent it = new Intent(activity, WelcomeActivity.class);
				activity.startActivity(it);
				activity.finish();
			}
		} catch (RemoteException e) {
			// A RemoteException from isStarted is printed, and the activity stays open.
			e.printStackTrace();
		}
	}

	@Override 
	public void onServiceDisconnected(ComponentName name){
	}
}
