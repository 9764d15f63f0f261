/*
 * On connect, stores the core service and its XMPP connection in ChatRoomCheckAllActivity,
 * registers the activity's room listener, and then runs setupContent, initData and loadData in
 * that order.
 */
package com.renlelia.qixin.ui.chat;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renlelia.qixin.service.aidl.ICoreService;

class ChatRoomCheckAllServiceConnection implements ServiceConnection {
	final ChatRoomCheckAllActivity activity;

	ChatRoomCheckAllServiceConnection(ChatRoomCheckAllActivity a) {
		this.activity = a;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		try {
			this.activity.coreService = ICoreService.Stub.asInterface(service);
			this.activity.xmppConnection = this.activity.coreService.getXmppConnection();

			this.activity.coreService.getChatRoomManager().addChatRoomListener(this.activity.roomListener);
		}
		catch (RemoteException e) {
			// A RemoteException only skips the remaining service calls; the setup steps below
			// still run, possibly with xmppConnection unset and the listener not registered.
			e.printStackTrace();
		}
		this.activity.setupContent();
		this.activity.initData();
		this.activity.loadData();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
