/*
 * Adds ChatManagerAdapter chat map entries for chats the XMPP layer reports as created. Remote
 * chats get a new ChatManager under their bare jid unless one exists; local ones add nothing here,
 * since getChat stores them itself.
 */
package com.renlelia.qixin.service;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatListener;
import org.jivesoftware.smack.util.StringUtils;

class MyChatListener implements ChatListener{
	final ChatManagerAdapter adapter;
	public MyChatListener(ChatManagerAdapter in) {
		adapter = in;
	}
	
	@Override
	public void chatCreated(Chat chat, boolean localCreate) {
		String jid = StringUtils.parseBareAddress(chat.getParticipant());
		ChatManager target = null;
		if (localCreate) {
			if(adapter.mChatMap.containsKey(jid)) {
				target = adapter.mChatMap.get(jid);
			}
		} else {
			if(adapter.mChatMap.containsKey(jid)) {
				target = adapter.mChatMap.get(jid);
			} else {
				target = new ChatManager(adapter, adapter.mService, adapter.mConnection.getUser(),
						chat, adapter.mConnection);
				adapter.mChatMap.put(jid, target);
			}
		}
	}
}
