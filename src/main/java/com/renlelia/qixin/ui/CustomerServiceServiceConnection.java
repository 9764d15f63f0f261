/*
 * Handles binding CustomerServiceVcardActivity to the core service. If the service has not
 * started, it sends the user to WelcomeActivity. Otherwise it loads the public account for the
 * activity's jid from local storage, then runs loadData, setupContent and initData in that order.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.providers.PublicAccountDao;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.utils.ActivityNavigator;

/**
 * 公众帐号服务连接
 * @file CustomerServiceServiceConnection.java
 */
final class  CustomerServiceServiceConnection implements ServiceConnection{
	final CustomerServiceVcardActivity activity;
	public CustomerServiceServiceConnection(CustomerServiceVcardActivity activity) {
		super();
		this.activity = activity;
	}

	@Override 
	public void onServiceConnected(ComponentName name, IBinder service){
		activity.coreService = ICoreService.Stub.asInterface(service);
		try {
			if (!activity.coreService.isStarted()) {
				ActivityNavigator.startActivityAndClose(activity, WelcomeActivity.class);
				return;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// 加载公众帐号
		activity.publicAccount = PublicAccountDao.getInstance(activity).getByJid(activity.jid);
		activity.loadData();
		activity.setupContent();
		activity.initData();
	}

	/**
	 * Disconnection leaves the stored coreService unchanged.
	 */
	@Override 
	public void onServiceDisconnected(ComponentName name){
	}
}
