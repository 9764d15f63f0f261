/*
 * When bound, stores the core service interface in EditMyProfileActivity and runs initViews,
 * loadData, setupContent and initData in that order. It does not check whether the service has
 * started.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.renlelia.qixin.service.aidl.ICoreService;

/**
 * 开启服务连接
 *
 */
final class  EditProfileServiceConnection implements ServiceConnection{
	final EditMyProfileActivity activity;
	public EditProfileServiceConnection(EditMyProfileActivity activity) {
		super();
		this.activity = activity;
	}
	@Override 
	public void onServiceConnected(ComponentName name, IBinder service){
		activity.coreService = ICoreService.Stub.asInterface(service);

		activity.initViews();
		activity.loadData();
		activity.setupContent();
		activity.initData();
		
	}

	/**
	 * Disconnection is ignored, and coreService keeps its last value.
	 */
	@Override 
	public void onServiceDisconnected(ComponentName name){
	}
}
