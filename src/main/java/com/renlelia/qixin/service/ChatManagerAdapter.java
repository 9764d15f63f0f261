/*
 * Exposes the XMPP chat manager over AIDL, keeping one ChatManager per bare jid in mChatMap. A
 * background loop started in the constructor calls wakeMsgQueue on every cached chat, then waits
 * on mChatMap for up to 5 seconds or until wakeMsgThread, stopMsgThread or the reconnection
 * listener notifies it. MyChatListener adds entries for chats started by the remote side, while
 * getChat adds the ones created here.
 */
package com.renlelia.qixin.service;

import android.content.Context;

import com.renlelia.qixin.TaskExecutor;
import com.renlelia.qixin.service.aidl.IChat;
import com.renlelia.qixin.service.aidl.IChatManager;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.util.StringUtils;

public class ChatManagerAdapter extends IChatManager.Stub{

	final Context mService;
	final XMPPConnection mConnection;
	final Map<String, ChatManager> mChatMap = new ConcurrentHashMap<String, ChatManager>();
	final static String TAG = ChatManagerAdapter.class.getSimpleName();
	/**
	 * Read by the send loop after each wait; once stopMsgThread sets it, the loop ends after its
	 * current pass.
	 */
	boolean done = false;
	private ConnectionListenerAdapter mConListener = new ConnectionListenerAdapter(this);

	private final org.jivesoftware.smack.ChatManager mAdaptee;
	private MyChatListener mChatListener = null;
	
	
	public ChatManagerAdapter(Context context, XMPPConnection connection) {
		mService = context;
		mConnection = connection;
		mChatListener = new MyChatListener(this);
		mAdaptee = mConnection.getChatManager();
		mAdaptee.addChatListener(mChatListener);
		mConnection.addConnectionListener(mConListener);

		startMsgThread();
	}

	public void startMsgThread() {
		
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// 先发送待发送队列中的消息，然后最多等待5秒或被唤醒，直到停止
				do {
					wakeChatQueue();
					synchronized(mChatMap) {
						try {
							// mChatMap doubles as the monitor, so any notifyAll on it ends this
							// wait early; an interrupt is only printed and the loop carries on.
							mChatMap.wait(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} while (!done);
			}
			
			public void wakeChatQueue() {
				// 遍历所有的chat,查找待发送队列
				if (!mChatMap.isEmpty()) {
					for (Iterator iterator = mChatMap.entrySet().iterator(); iterator
							.hasNext();) {
						Map.Entry entry = (Map.Entry) iterator.next();
						ChatManager chat = (ChatManager) entry.getValue();
						chat.wakeMsgQueue();
					}
				}
			}
		});
		
	}

	public void stopMsgThread() {
		done = true;
		if (mConnection != null) {
			mConnection.removeConnectionListener(mConListener);
		}
		
		synchronized(mChatMap) {
			if (mChatMap != null)
				mChatMap.notifyAll();
		}
	}

	public void wakeMsgThread() {
		synchronized (mChatMap) {
			mChatMap.notifyAll();
		}
	}

	@Override
	public IChat getChat(String jid) {
		
		IChat theIChat = null;
		
		// Keys drop the resource, so "a@host/phone" and "a@host/pc" share the same ChatManager.
		String realJid = StringUtils.parseBareAddress(jid);
		// Lookup and creation happen under one lock, so two concurrent getChat calls for the same
		// jid cannot each create a chat.
		synchronized (mChatMap) {
		theIChat = mChatMap.get(realJid);
		if (theIChat == null) {
			Chat chat = mAdaptee.createChat(StringUtils.parseBareAddress(jid), null);
			theIChat = new ChatManager(this, mService, mConnection.getUser(), chat,
					mConnection);
			mChatMap.put(realJid, (ChatManager) theIChat);
		}
		}
		return theIChat;
	}

	@Override
	public void destroyChat(String jid) {
		
		String realJid = StringUtils.parseBareAddress(jid);
		if (mChatMap.containsKey(realJid)) {

			mChatMap.remove(realJid);
		}
	}

	@Override
	public void removeAllListener() {
		mAdaptee.removeChatListener(mChatListener);
	}

}
