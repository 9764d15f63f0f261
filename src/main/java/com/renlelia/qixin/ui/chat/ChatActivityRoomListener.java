/*
 * Turns chat-room callbacks into UI work for the open ChatActivity. Each handler first matches the
 * event's room or sender against activity.jid. It then either acts directly by closing the screen,
 * or posts a Runnable on activity.messageHelper that updates the title, shows a dialog or hands a
 * system message to the chat fragment.
 */
package com.renlelia.qixin.ui.chat;

import android.os.RemoteException;
import android.text.TextUtils;

import com.renlelia.qixin.providers.ChatRoomProvider;
import com.renlelia.qixin.service.ChatRoom;
import com.renlelia.qixin.service.SystemMessage;
import com.renlelia.qixin.ui.listener.ChatRoomListener;
import com.renlelia.qixin.utils.ActivityNavigator;
import com.renlelia.qixin.utils.ChatHelper;

class ChatActivityRoomListener extends ChatRoomListener {
	final ChatActivity activity;

	ChatActivityRoomListener(ChatActivity a) {
		this.activity = a;
	}

	@Override
	public void onChatRoomChanged(ChatRoom room, int state) {
		// For states 12 and 9 the room must still be known to ChatRoomProvider, and the posted
		// task also sets chatType and chatRoom. Any other state only changes the title, and only
		// when the subject differs from the text now shown.
		if (state == 12 || state == 9) {
			if (room != null
					&& ChatRoomProvider.getInstance(this.activity).hasRoom(room.getChatRoomJid())
					&& room.getChatRoomJid().equals(activity.jid)) {
				activity.messageHelper.post(new RoomSubjectShowTask(this, room));
			}
		} else if (room != null && room.getChatRoomJid().equals(activity.jid)
				&& !room.getSubject().equals(activity.chatNameView.getText().toString())) {
			activity.messageHelper.post(new RoomSubjectUpdateTask(this, room));
		}
	}

	@Override
	public void onChatRoomRemoved(String roomJid, String subject, final boolean isKick) {
		if (roomJid.equals(this.activity.jid)) {
			// A kick closes the screen at once only when ChatActivity is on top. Otherwise a
			// non-empty subject is shown in a dialog whose OK button closes it, and an empty one
			// does nothing.
			if ((isKick) && (ChatHelper.isTopActivity(activity, ChatActivity.class.getSimpleName())))
				ActivityNavigator.closeActivity(activity);
			else if (!TextUtils.isEmpty(subject))
				activity.messageHelper.post(new RoomRemovedDialogTask(this, subject));
		}
	}

	@Override
	public void onChatRoomDeleted(String roomJid) {
	}

	@Override
	public void onSystemMessage(SystemMessage msg) throws RemoteException {
		// Messages whose sender is the logged-in user's own bare address are skipped; only those
		// sent by this chat's jid reach the fragment.
		if (!msg.getSender().equals(ChatActivity.coreService.getXmppConnection().getBareXmppUser())) {
			if (msg.getSender().equals(this.activity.jid))
				activity.messageHelper.post(new SystemMessageTask(this, msg));
		}
	}
}
