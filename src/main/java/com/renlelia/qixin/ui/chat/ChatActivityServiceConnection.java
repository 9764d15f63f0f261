/*
 * Binds ChatActivity to the core service. On connect it stores the ICoreService proxy in the
 * static ChatActivity.coreService, runs the activity's setup steps in a fixed order, and finally
 * adds a ChatFragment built from the service, chatType, jid and myJid. Disconnection is ignored.
 */
package com.renlelia.qixin.ui.chat;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.fragment.ChatFragment;
import com.renlelia.xyjt.R;

final class ChatActivityServiceConnection implements ServiceConnection {
	final ChatActivity activity;

	public ChatActivityServiceConnection(ChatActivity c) {
		this.activity = c;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		ChatActivity.coreService = ICoreService.Stub.asInterface(service);
		Log.d(ChatActivity.TAG, "onServiceConnected ");
		// loadData reads jid and the managers from the service; initViews needs jid for the draft.
		this.activity.loadData();
		this.activity.initViews();
		this.activity.setupContent();
		this.activity.updateViewsForChatType();
		this.activity.initData();
		// The fragment takes jid, chatType and myJid as they stand after the setup calls, so it
		// has to be built after them.
		this.activity.chatFragment = ChatFragment.newInstance(ChatActivity.coreService, this.activity.chatType, this.activity.jid,
				this.activity.myJid);
		// commitAllowingStateLoss lets the add go through even if the activity's state was already
		// saved when the service connected.
		this.activity.getSupportFragmentManager().beginTransaction()
				.add(R.id.message_fragment, this.activity.chatFragment, "chatFragment")
				.commitAllowingStateLoss();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
