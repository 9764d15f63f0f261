/*
 * Turns chat room event messages from the XMPP server into changes to local storage and into
 * callbacks to clients in other processes, and offers server requests that create and administer
 * rooms. The constructor installs a packet listener that passes the chat room event extension to
 * handleChatRoomMessageRecv, which branches on the extension's class. The fetch methods send a
 * GetChatRoomByIdIQ or GetChatRoomsIQ, keep only rooms the server still lists, store them, load
 * member vcards on TaskExecutor and notify listeners. Rooms the server no longer returns are wiped
 * through deleteChatRoomDate. The command methods return true only for a non-null reply that is
 * not of type ERROR.
 */
package com.renlelia.qixin.service;

import android.content.Context;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.renlelia.qixin.CoreService;
import com.renlelia.qixin.TaskExecutor;
import com.renlelia.qixin.protocol.DelChatRoomIQ;
import com.renlelia.qixin.protocol.DelChatRoomEvent;
import com.renlelia.qixin.protocol.ExitChatRoomIQ;
import com.renlelia.qixin.protocol.ExitChatRoomEvent;
import com.renlelia.qixin.protocol.GetChatRoomByIdIQ;
import com.renlelia.qixin.protocol.GiveUpAdminIq;
import com.renlelia.qixin.protocol.UpdateChatRoomIq;
import com.renlelia.qixin.protocol.InviteUsersIq;
import com.renlelia.qixin.protocol.UpdatePrivilegesIq;
import com.renlelia.qixin.protocol.RemoveUsersIq;
import com.renlelia.qixin.protocol.ChatRoomMemberExtension;
import com.renlelia.qixin.protocol.TransferAdminIq;
import com.renlelia.qixin.protocol.ChatRoomFileEventExtension;
import com.renlelia.qixin.protocol.ChatRoomExtension;
import com.renlelia.qixin.protocol.GetChatRoomsIQ;
import com.renlelia.qixin.protocol.ApplyAdminIQ;
import com.renlelia.qixin.protocol.ChatRoomExtension2;
import com.renlelia.qixin.protocol.CreateChatRoomIQ;
import com.renlelia.qixin.providers.BaseMessageHelper;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.providers.ChatRoomProvider;
import com.renlelia.qixin.providers.TextMessageDao;
import com.renlelia.qixin.providers.NonTextMessageStore;
import com.renlelia.qixin.providers.OfflineFileDao;
import com.renlelia.qixin.providers.SessionStore;
import com.renlelia.qixin.providers.RecentContactDao;
import com.renlelia.qixin.providers.UnreadMessageDao;
import com.renlelia.qixin.service.aidl.IChatRoomListener;
import com.renlelia.qixin.service.aidl.IChatRoomManager;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Serves as the binder stub for IChatRoomManager. Its fire methods may run on any calling thread,
 * so each one is synchronized around the shared RemoteCallbackList.
 */
public class ChatRoomManager extends IChatRoomManager.Stub {

	/**
	 * The code casts this to CoreService to reach vcardManager, chatRoomManager and
	 * topContactManager, so it must be a CoreService instance or those paths throw
	 * ClassCastException.
	 */
	Context mService;
	private static final String TAG = ChatRoomManager.class.getSimpleName();

	/**
	 * Callback class for receiving chat room message notifications.
	 */
	private final RemoteCallbackList<IChatRoomListener> mChatRoomListeners = new RemoteCallbackList<IChatRoomListener>();

	/**
	 * Connection between the client and the server.
	 */
	public XMPPConnection mConnection;

	private Map<String, String> mAvatarMap = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Holds room jids as both key and value, in effect as a set of single-room fetches still in
	 * progress; getChatRoomByJid adds a jid before its request and removes it on each normal exit.
	 */
	private Map<String, String> mChatRoomMap = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Registers a listener for chat room event messages on the connection.
	 * 
	 * @param context
	 *            The service context.
	 * @param connection
	 *            The XMPP connection to listen on.
	 */
	public ChatRoomManager(Context context, XMPPConnection connection) {

		this.mService = context;
		this.mConnection = connection;

		// Accepts a packet only if all three checks pass: it is a Message of type normal, it
		// carries the chat room event extension, and its sender passes isFromConferenceService.
		PacketFilter chatRoomFilter = new PacketFilter() {
			@Override
			public boolean accept(Packet packet) {
				if (packet instanceof Message) {
					Message message = (Message) packet;
					if ((message.getType() == Message.Type.normal) && (message.getExtension("jeEvent", "http://ejiahe.com/eim/chatRoom") != null)
							&& isFromConferenceService(message)) {
						return true;
					}
				}
				return false;
			}
		};

		// The cast is sound because the filter only accepts Message instances. The handler runs on
		// Smack's packet thread, and the room fetches it can start wait for their replies there.
		this.mConnection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				Message message = (Message) packet;
				handleChatRoomMessageRecv(message);
			}
		}, chatRoomFilter);

	}

	/**
	 * Whether the packet was sent by the conference service or the server itself.
	 */
	private boolean isFromConferenceService(Packet packet) {
		// A packet without a from address is treated as coming from the server itself.
		String from = packet.getFrom();
		if (from == null) {
			return true;
		}
		String server = StringUtils.parseServer(from);
		String service = mConnection.getServiceName();
		// Without a service name there is nothing to compare against, so the packet is rejected.
		if (service == null) {
			return false;
		}
		// With service name S, a sender on "jeconference.S" passes whatever its local part is. A
		// bare "S" passes through the last line, while "user@S" fails there because its local part
		// is not empty.
		if (("jeconference." + service).equalsIgnoreCase(server)) {
			return true;
		}
		return TextUtils.isEmpty(StringUtils.parseName(from)) && service.equalsIgnoreCase(server);
	}

	/**
	 * receive the chat room notification message
	 * 
	 * @param message
	 */
	public void handleChatRoomMessageRecv(Message message) {
		// Only the create, update, exit and admin-change branches set type to 9. The create branch
		// always sets notify, while update and exit set it only when a stored copy of the room
		// exists. The delete and member-removal branches return before the shared notify block.
		boolean notify = false;
		int type = -1;
		ChatRoom chatRoom = null;
		// The method is public and may be called directly, so the extension is checked again even
		// though the filter already requires it.
		PacketExtension ext = message.getExtension("jeEvent", "http://ejiahe.com/eim/chatRoom");
		if (ext == null) {
			Log.d(TAG, "extension is null");
			return;
		}
		// The stamp is saved before branching, so even events that return early record their time.
		handleOrgMsgTimeStamp(message);

		if (ext instanceof ChatRoomExtension2) {
			// chat room created
			ChatRoomExtension2 creatEvent = (ChatRoomExtension2) ext;
			// When this user caused the creation, the code skips the vcard fetch, but the room is
			// still stored and broadcast below.
			type = 9;
			notify = true;
			chatRoom = creatEvent.getChatRoom();

			// fetch the members' vcards unless this user caused the event
			if (!creatEvent.getReason().equals(StringUtils.parseBareAddress(mConnection.getUser()))) {

				// The admin jid is copied into a final local so the background task can add it to
				// the list of jids whose vcards it fetches.
				final String admin = chatRoom.getAdmin();
				// The vcard request runs off the packet thread. A RemoteException there is only
				// logged.
				TaskExecutor.execute(new Runnable() {

					@Override
					public void run() {
						try {
							List<String> jids = new ArrayList<String>();
							jids.add(admin);
							jids.addAll(creatEvent.getJids());
							((CoreService) mService).vcardManager.getTempVcard(new JeMap(jids), true, "jid");
						} catch (RemoteException e) {
							e.printStackTrace();
						}

					}

				});
			}
		} else if (ext instanceof ChatRoomExtension) {
			ChatRoomExtension updateEvent = (ChatRoomExtension) ext;

			// A fresh room is built from the event. Admin, creator and users are copied over only
			// when a stored copy exists.
			chatRoom = new ChatRoom(updateEvent.getRoomName());

			ChatRoom oldRoom = ChatRoomProvider.getInstance(mService).getChatRoom(updateEvent.getRoomName());

			// An unknown room is fetched in full from the server. Because notify stays false in
			// that case, the fetch's own store and broadcast stand in for the shared block below.
			if (oldRoom == null) {

				// get from server
				try {
					((CoreService) mService).chatRoomManager.getChatRoomByJid(updateEvent.getRoomName());
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			} else {
				chatRoom.setAdmin(oldRoom.getAdmin());
				chatRoom.setCreatorJid(oldRoom.getCreatorJid());
				chatRoom.addAllUser(oldRoom.getUsers());

			}

			chatRoom.setAvatarUrl(updateEvent.getNickname());
			chatRoom.setSubject(updateEvent.getRoomId());
			chatRoom.setDescription(updateEvent.getSubject());
			chatRoom.setMemberExitFlag(updateEvent.isMuted());
			chatRoom.setMemberInviteFlag(updateEvent.isNotifyMembers());
			chatRoom.setCreateConfEnabled(updateEvent.isClosed());
			chatRoom.setCreationDate(updateEvent.getCreator());
			chatRoom.setModificationDate(updateEvent.getOwner());
			// record the update time, used to sort the recent contacts
			RecentContactDao.getInstance(mService).setModifyDate(chatRoom.getChatRoomJid(), String.valueOf(System.currentTimeMillis()));
			type = 9;
			// Jids in the event's admin list are added to the user set, and their vcards are
			// requested in the background.
			if (updateEvent.getAdminJids().size() > 0) {
				TaskExecutor.execute(new Runnable() {

					@Override
					public void run() {
						try {
							((CoreService) mService).vcardManager.getTempVcard(new JeMap(updateEvent.getAdminJids()), true, "jid");

						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				});

				chatRoom.addAllUser(updateEvent.getAdminJids());
			}
			// remove member
			for (String memberJid : updateEvent.getMemberJids()) {
				// When a listed member is the stored admin, the admin is cleared instead of
				// removing a user entry. In both cases the stored member row is deleted, but only
				// if the room was already stored.
				if (oldRoom != null && !TextUtils.isEmpty(oldRoom.getAdmin()) && memberJid.equals(oldRoom.getAdmin())) {
					chatRoom.setAdmin("");
				} else {
					if (oldRoom != null)
						chatRoom.getUsers().remove(memberJid);
				}
				if (oldRoom != null)
					ChatRoomProvider.getInstance(mService).deleteMember(updateEvent.getRoomName(), memberJid);

			}
			notify = (oldRoom != null) ? true : false;
		} else if (ext instanceof ExitChatRoomEvent) {
			ExitChatRoomEvent exitschat = (ExitChatRoomEvent) ext;
			// The event's subject holds the jid of the user who left.
			String sender = exitschat.getSubject();
			chatRoom = exitschat.getChatRoom();
			// When this user is the one who left, listeners get selfKick true and all local data
			// for the room is wiped. The method then returns, so nothing is re-inserted.
			if (sender.equals(StringUtils.parseBareAddress(mConnection.getUser()))) {
				try {
					fireChatRoomRemovedListeners(exitschat.getChatRoomJid(), "", exitschat.getSubject().equals(StringUtils.parseBareAddress(mConnection.getUser())));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				deleteChatRoomDate(chatRoom.getChatRoomJid());
				return;
			}
			// Flags the room as needing a refresh. A successful getChatRoomByJid sets this flag
			// back to 0.
			chatRoom.setNeedToUpdateInfoFlag(1);
			ChatRoom oldRoom = ChatRoomProvider.getInstance(mService).getChatRoom(chatRoom.getChatRoomJid());

			if (oldRoom == null) {
				// try to get
				try {
					((CoreService) mService).chatRoomManager.getChatRoomByJid(chatRoom.getChatRoomJid());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			// When the leaver was the admin, only the admin field of the new object is cleared;
			// otherwise the leaver's stored member row is deleted.
			if (oldRoom != null && !TextUtils.isEmpty(oldRoom.getAdmin()) && sender.equals(oldRoom.getAdmin())) {
				chatRoom.setAdmin("");
			} else {
				if (oldRoom != null)
					ChatRoomProvider.getInstance(mService).deleteMember(chatRoom.getChatRoomJid(), sender);
			}
			notify = (oldRoom == null) ? false : true;
			type = 9;
			try {
				// The sender is not this user on this path, so selfKick is false here.
				fireChatRoomRemovedListeners(chatRoom.getChatRoomJid(), "", sender.equals(StringUtils.parseBareAddress(mConnection.getUser())));
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		} else if (ext instanceof DelChatRoomEvent) {

			DelChatRoomEvent cEvent = (DelChatRoomEvent) ext;
			chatRoom = cEvent.getChatRoom();
			try {
				SystemMessage sysMsg = new SystemMessage(message.getMessageId());
				sysMsg.setGroupJid(cEvent.getChatRoomJid());
				sysMsg.setOperatorJid(cEvent.getSubject());
				sysMsg.setContent(cEvent.getChatRoom().getSubject());
				sysMsg.setSender("system_message");
				String body = "";
				// When this user deleted the room, the body is empty and selfKick is true; for
				// anyone else the body is built from format code 102 with the room subject.
				if (cEvent.getSubject().equals(StringUtils.parseBareAddress(mConnection.getUser()))) {
					body = "";
					fireChatRoomRemovedListeners(cEvent.getChatRoomJid(), body, true);
				} else {
					if (cEvent.getSubject().equals(StringUtils.parseBareAddress(mConnection.getUser()))) {
						body = "";

					} else {
						body = handleSysMsgBody(cEvent.getSubject(), cEvent.getChatRoom().getSubject(), 102);
					}

					fireChatRoomRemovedListeners(cEvent.getChatRoomJid(), body, false);

				}

				// Local data is wiped before onChatRoomDeleted is broadcast, so listeners never
				// find the room still stored.
				deleteChatRoomDate(cEvent.getChatRoomJid());
				fireChatRoomDeletedListeners(cEvent.getChatRoomJid());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return;
		} else if (ext instanceof ChatRoomMemberExtension) {
			ChatRoomMemberExtension cmEvent = (ChatRoomMemberExtension) ext;
			// An unknown room is fetched before the removal notice. The fetch may store and
			// broadcast it, and that data is wiped again a few lines below.
			if (!ChatRoomProvider.getInstance(mService).existsRoom(cmEvent.getRoomJid())) {
				List<String> listId = new ArrayList<String>();
				listId.add(cmEvent.getRoomJid());
				// get for server
				try {
					((CoreService) mService).chatRoomManager.getChatRoomByIds(listId);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			try {

				// Code 111 builds the "removed you" text from the operator and the event content.
				String body = handleSysMsgBody(cmEvent.getUser(), cmEvent.getContent(), 111);
				fireChatRoomRemovedListeners(cmEvent.getRoomJid(), body, false);

			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			deleteChatRoomDate(cmEvent.getRoomJid());
			return;

		} else if (ext instanceof ChatRoomFileEventExtension) {
			ChatRoomFileEventExtension cEvent = (ChatRoomFileEventExtension) ext;
			// In this branch the event's file name holds the new admin jid. The previous admin is
			// kept in oldAdmin so changeAdmin can receive it.
			ChatRoom oldRoom = ChatRoomProvider.getInstance(mService).getChatRoom(cEvent.getChatRoomJid());
			String oldAdmin = "";

			if (oldRoom == null) {

				// try to get for server
				List<String> listId = new ArrayList<String>();
				listId.add(cEvent.getChatRoomJid());
				try {
					((CoreService) mService).chatRoomManager.getChatRoomByIds(listId);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			} else {
				// update the admin
				oldAdmin = oldRoom.getAdmin();
				oldRoom.setCreatorJid(oldRoom.getCreatorJid());
				oldRoom.setAdmin(cEvent.getFileName());

			}
			// this user is the new admin: try to add the room to the top contacts
			if (!TextUtils.isEmpty(cEvent.getFileName())
					&& StringUtils.parseBareAddress(cEvent.getFileName()).equals(StringUtils.parseBareAddress(mConnection.getUser()))) {

				try {
					// The room is added to recents and its preference flag is set only when
					// addTopContacts reports success.
					if (((CoreService) mService).topContactManager.addTopContacts(cEvent.getChatRoomJid())) {
						RecentContactDao.getInstance(mService).insertJid(cEvent.getChatRoomJid());
						PreferenceStore.setBooleanForJid(mService, cEvent.getChatRoomJid(), true);
					}

				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			type = 9;
			// Only a room that was already stored is updated in the provider.
			if (oldRoom != null)
				ChatRoomProvider.getInstance(mService).changeAdmin(oldRoom, oldAdmin);

			try {
				// The broadcast runs even when oldRoom is null, in which case listeners receive a
				// null room with type 9.
				fireChatRoomChangedListeners(oldRoom, type);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}

		// Shared step for the branches that set notify. It stores the room and renames an existing
		// session and its recent-contact entry to the room subject before broadcasting.
		if (notify) {
			if (chatRoom != null)
				ChatRoomProvider.getInstance(mService).insertChatRoom(chatRoom);
			if (SessionStore.getInstance(mService).exists(chatRoom.getChatRoomJid())) {
				SessionStore.getInstance(mService).updateParticipantName(chatRoom.getChatRoomJid(), chatRoom.getSubject());
				RecentContactDao.getInstance(mService).setName(chatRoom.getChatRoomJid(), chatRoom.getSubject());
			}
			try {
				fireChatRoomChangedListeners(chatRoom, type);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the notice text for a code, or an empty string for any code without a case. The
	 * operator's name is the localized "you" when the operator is this user. Otherwise it is the
	 * vcard nickname, with the unknown-name string as a fallback.
	 */
	String handleSysMsgBody(String operator, String subject, int type) {
		String body = "";
		String nickName = "";
		if (!operator.equals(StringUtils.parseBareAddress(mConnection.getUser()))) {
			nickName = VcardHelper.getInstance(mService).getNickName(operator);
			if (TextUtils.isEmpty(nickName)) {
				nickName = mService.getResources().getString(R.string.unknown_name);
			}
		} else {
			nickName = mService.getResources().getString(R.string.room_you);
		}
		// 102: room deleted, 111: removed from the room, 103: member exit, 108: users removed
		switch (type) {
		case 102:
			String strSys;
			if (operator.equals(StringUtils.parseBareAddress(mConnection.getUser()))) {
				strSys = mService.getResources().getString(R.string.room_you_delete);
				// Nickname N and subject S give format(template, N, "\"S\""), so the subject
				// appears in double quotes.
				body = String.format(strSys, nickName, "\"" + subject + "\"");
			} else {
				strSys = mService.getResources().getString(R.string.room_delete);
				body = String.format(strSys, nickName, "\"" + subject + "\"");
			}
			break;
		case 111:
			strSys = mService.getResources().getString(R.string.room_remove_you);
			body = String.format(strSys, nickName, "\"" + subject + "\"");
			break;
		case 103:
			strSys = mService.getResources().getString(R.string.room_users_exit);
			// An empty subject is replaced by an empty string instead of a pair of quotes.
			if (!TextUtils.isEmpty(subject)) {
				body = String.format(strSys, nickName, "\"" + subject + "\"");
			} else {
				body = String.format(strSys, nickName, "");
			}

			break;
		default:
			break;
		case 108:
			strSys = mService.getResources().getString(R.string.room_remove_users);
			// Unlike the other codes, code 108 passes the subject without quotes.
			body = String.format(strSys, nickName, subject);
			break;

		}
		return body;
	}

	/**
	 * Saves the time of the latest received notification.
	 */
	void handleOrgMsgTimeStamp(Message message) {

		Date messageTimeStamp = message.getStamp();
		if (null == messageTimeStamp) {
			// no timestamp extension, so use the current server time.
			Date date = new Date();
			// Without a stamp on the message, the local clock is shifted by the connection's
			// server offset. For example, a local time of 1000 ms with an offset of +250 saves
			// 1250 ms.
			messageTimeStamp = new Date(date.getTime() + mConnection.getTimeOffset());
		}

		PreferenceStore.saveLastRevNotificationStamp(mService, messageTimeStamp);
	}

	@Override
	public ChatRoom getChatRoom(String groupJid) {
		return ChatRoomProvider.getInstance(mService).getChatRoom(groupJid);
	}

	@Override
	public void addChatRoomListener(IChatRoomListener listener) {
		// Null listeners are ignored. RemoteCallbackList drops a registered client on its own once
		// its process dies.
		if (listener != null) {
			mChatRoomListeners.register(listener);
		}
	}

	@Override
	public void removeChatRoomListener(IChatRoomListener listener) {
		if (listener != null) {
			mChatRoomListeners.unregister(listener);
		}
	}

	@Override
	public void getChatRoomById() throws RemoteException {
		List<String> jids = new ArrayList<String>();
		Set<String> jidSet = new HashSet<String>();
		jidSet.addAll(RecentContactDao.getInstance(mService).getConferenceJids());
		jids.addAll(jidSet);
		this.getChatRoomByIds(jids);
	}

	@Override
	public void getChatRoomByIds(final List<String> jids) throws RemoteException {
		// A null or empty list sends no request.
		if (jids != null && !jids.isEmpty()) {
			if (mChatRoomMap != null && mChatRoomMap.containsKey(jids)) {
				Log.d(TAG, "getChatRoomByJid return");
				return;
			}
			final GetChatRoomByIdIQ iq = new GetChatRoomByIdIQ();
			// Every room request in this class is sent to "jeconference." followed by the
			// connection's service name.
			iq.setTo("jeconference." + mConnection.getServiceName());
			iq.setJids(jids);
			IQ packet = ChatHelper.sendIqWithRetry(mConnection, iq, IQ.Type.SET, 3, 10 * 1000);

			// No reply, or an error reply, leaves local data untouched.
			if ((packet != null) && (packet.getType() != IQ.Type.ERROR)) {
				GetChatRoomByIdIQ roomIq = (GetChatRoomByIdIQ) packet;
				List<ChatRoom> rooms = roomIq.getChatRooms();
				Map<String, Map<String, String>> roomUsersMap = roomIq.getMembersByRoom();
				String myJid = StringUtils.parseBareAddress(mConnection.getUser());
				// Any requested jid that has no entry in the reply's member map is wiped locally.
				for (String roomjid : jids) {
					if (!roomUsersMap.containsKey(roomjid)) {
						deleteChatRoomDate(roomjid);
					}
				}
				for (final ChatRoom room : rooms) {

					// Rooms that come back without users are neither stored nor deleted.
					if (room.getUsers().size() < 1) {
						continue;
					}
					// A room whose member map lacks this user's bare jid is wiped, because the
					// user is no longer in it.
					if (!roomUsersMap.get(room.getChatRoomJid()).containsKey(myJid)) {
						deleteChatRoomDate(room.getChatRoomJid());
						continue;
					}

					ChatRoomProvider.getInstance(mService).insertChatRoom(room);
					TaskExecutor.execute(new Runnable() {

						@Override
						public void run() {
							try {
								((CoreService) mService).vcardManager.getTempVcard(new JeMap(room.getUsers()), true, "jid");
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					});
					if ((!TextUtils.isEmpty(room.getChatRoomJid())) && (ChatRoomProvider.getInstance(mService).hasRoom(room.getChatRoomJid()))) {

						String subject = room.getSubject();
						String name = SessionStore.getInstance(mService).getParticipantName(room.getChatRoomJid());

						// When the session name already equals the subject, nothing is written.
						if ((!TextUtils.isEmpty(name)) && (name.equals(subject))) {
						} else {
							SessionStore.getInstance(mService).updateParticipantName(room.getChatRoomJid(), subject);
						}
					}
					// Notify User Of Update
					fireChatRoomChangedListeners(room, 12);
				}
			}
		}
	}

	@Override
	public void getChatRoomByJid(final String jid) throws RemoteException {
		if (TextUtils.isEmpty(jid)) {
			Log.d(TAG, "getChatRoomByJid return");
			return;
		}
		// Returns early while a fetch for the same jid is still marked in progress, for example
		// when two events for one room arrive close together.
		if (mChatRoomMap != null && mChatRoomMap.containsKey(jid)) {
			Log.d(TAG, "getChatRoomByJid return");
			return;
		}
		mChatRoomMap.put(jid, jid);
		final GetChatRoomByIdIQ iq = new GetChatRoomByIdIQ();
		iq.setTo("jeconference." + mConnection.getServiceName());
		iq.addJid(jid);
		IQ packet = ChatHelper.sendIqWithRetry(mConnection, iq, IQ.Type.SET, 3, 10 * 1000);

		if ((packet != null) && (packet.getType() != IQ.Type.ERROR)) {
			GetChatRoomByIdIQ roomIq = (GetChatRoomByIdIQ) packet;
			List<ChatRoom> rooms = roomIq.getChatRooms();
			Map<String, Map<String, String>> roomUsersMap = roomIq.getMembersByRoom();
			String myJid = StringUtils.parseBareAddress(mConnection.getUser());
			// A jid missing from the member map is wiped, but the loop below still runs over any
			// rooms returned.
			if (!roomUsersMap.containsKey(jid)) {
				deleteChatRoomDate(jid);
			}
			for (final ChatRoom room : rooms) {

				if (room.getUsers().size() < 1) {
					mChatRoomMap.remove(jid);
					continue;
				}
				if (!roomUsersMap.get(room.getChatRoomJid()).containsKey(myJid)) {
					deleteChatRoomDate(room.getChatRoomJid());
					mChatRoomMap.remove(jid);
					continue;
				}
				room.setNeedToUpdateInfoFlag(0);
				ChatRoomProvider.getInstance(mService).insertChatRoom(room);
				TaskExecutor.execute(new Runnable() {

					@Override
					public void run() {
						try {
							List<String> jids = new ArrayList<String>();
							// Collects the admin together with the users so all their vcards are
							// fetched in one request.
							jids.add(room.getAdmin());
							jids.addAll(room.getUsers());
							((CoreService) mService).vcardManager.getTempVcard(new JeMap(jids), true, "jid");
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				});
				if ((!TextUtils.isEmpty(room.getChatRoomJid())) && (ChatRoomProvider.getInstance(mService).hasRoom(room.getChatRoomJid()))) {

					SessionStore.getInstance(mService).updateParticipantName(room.getChatRoomJid(), room.getSubject());
				}
				// The recent-contact name is updated only for a room that is already in recents.
				if (RecentContactDao.getInstance(mService).hasJid(room.getChatRoomJid())) {
					RecentContactDao.getInstance(mService).setName(room.getChatRoomJid(), room.getSubject());
				}

				// Notify User Of Update
				fireChatRoomChangedListeners(room, 12);
				mChatRoomMap.remove(jid);
			}
			mChatRoomMap.remove(jid);
		} else {
			mChatRoomMap.remove(jid);
		}
	}

	@Override
	public void getChatRooms(final String fromLocalTime, final String sortType) throws RemoteException {

		GetChatRoomsIQ iq = new GetChatRoomsIQ();
		iq.setTo("jeconference." + mConnection.getServiceName());
		iq.setType(sortType);
		iq.setLastLocalTimestamp(fromLocalTime);
		long timeout = 25000L;
		IQ packet = ChatHelper.sendIqSyncWithTimeout(mConnection, iq, IQ.Type.GET, timeout);

		if ((packet != null) && (packet.getType() != IQ.Type.ERROR)) {

			// Saves the sync time as the local clock plus the stored server offset.
			PreferenceStore.saveGetChatroomsTime(mService, new Date(new Date().getTime() + PreferenceStore.getTimeOffset(mService)));

			GetChatRoomsIQ roomIq = (GetChatRoomsIQ) packet;
			List<ChatRoom> rooms = roomIq.getRooms();
			// Starts with every stored jid. Each jid found in the reply is crossed off, and
			// whatever remains is wiped at the end.
			List<String> roomJidsInLocal = ChatRoomProvider.getInstance(mService).getAllRoomJids();

			for (final ChatRoom room : rooms) {
				// Trace: local rooms {A,B,C}, and a reply with A not needing an update and D
				// needing one. A is kept untouched, D is stored and broadcast, and B and C are
				// deleted.
				if (roomJidsInLocal.contains(room.getChatRoomJid())) {
					if (!room.isNeedUpdate()) {
						roomJidsInLocal.remove(room.getChatRoomJid());
						continue;
					} else {
						roomJidsInLocal.remove(room.getChatRoomJid());
					}
				} else {
					// A room that is not stored locally and is not flagged for update is skipped,
					// so it is not stored.
					if (!room.isNeedUpdate()) {
						continue;
					}
				}
				// Add Or Update
				ChatRoomProvider.getInstance(mService).insertChatRoom(room);
				TaskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						try {
							((CoreService) mService).vcardManager.getTempVcard(new JeMap(room.getUsers()), true, "jid");
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				});
				// Notify User Of Update
				fireChatRoomChangedListeners(room, 12);
			}

			for (String jid : roomJidsInLocal) {
				deleteChatRoomDate(jid);
			}
		}
	}

	@Override
	public boolean createChatRoom(String subject, List<String> users) {

		CreateChatRoomIQ iq = new CreateChatRoomIQ();
		iq.setTo("jeconference." + mConnection.getServiceName());
		iq.setInviteUsers(users);
		iq.setSubject(subject);
		long timeout = 20000L;
		IQ packet = ChatHelper.sendIqSyncWithTimeout(mConnection, iq, IQ.Type.SET, timeout);

		if ((packet != null) && (packet.getType() != IQ.Type.ERROR)) {

			return true;
		}
		return false;
	}

	@Override
	public boolean deleteChatRoom(String jid) {

		DelChatRoomIQ iq = new DelChatRoomIQ();
		iq.setTo("jeconference." + mConnection.getServiceName());
		iq.setRoomJid(jid);
		IQ packet = ChatHelper.sendIqWithRetry(mConnection, iq, IQ.Type.SET, 3, 10 * 1000);

		if ((packet != null) && (packet.getType() != IQ.Type.ERROR)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean exitChatRoom(String jid) {

		ExitChatRoomIQ iq = new ExitChatRoomIQ();
		iq.setTo("jeconference." + mConnection.getServiceName());
		iq.setRoomJid(jid);
		IQ packet = ChatHelper.sendIqWithRetry(mConnection, iq, IQ.Type.SET, 3, 10 * 1000);

		if ((packet != null) && (packet.getType() != IQ.Type.ERROR)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean deleteMember(String roomJid, String userJid) {

		RemoveUsersIq iq = new RemoveUsersIq();
		iq.setTo("jeconference." + mConnection.getServiceName());
		iq.setRoomJid(roomJid);
		iq.addUser(userJid);
		IQ resPacket = ChatHelper.sendIqWithRetry(mConnection, iq, IQ.Type.SET, 3, 10 * 1000);
		if ((resPacket == null) || (resPacket.getType() == IQ.Type.ERROR)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean addMember(String roomJid, List<String> users) {

		InviteUsersIq iq = new InviteUsersIq();
		iq.setTo("jeconference." + mConnection.getServiceName());
		iq.setRoomJid(roomJid);
		iq.setUsers(users);
		IQ resPacket = ChatHelper.sendIqWithRetry(mConnection, iq, IQ.Type.SET, 3, 10 * 1000);
		if ((resPacket == null) || (resPacket.getType() == IQ.Type.ERROR)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean giveUpAdmin(String roomJid) {
		GiveUpAdminIq iq = new GiveUpAdminIq();
		iq.setTo("jeconference." + mConnection.getServiceName());
		iq.setChatRoomJid(roomJid);
		IQ packet = ChatHelper.sendIqWithRetry(mConnection, iq, IQ.Type.SET, 3, 10 * 1000);

		if ((packet != null) && (packet.getType() != IQ.Type.ERROR)) {
			return true;
		}
		return false;
	}

	/**
	 * RemoteCallbackList allows only one broadcast at a time, and each beginBroadcast needs a
	 * matching finishBroadcast, so these methods are synchronized.
	 */
	public synchronized void fireSystemMessageListeners(SystemMessage sysMsg) {

		// Broadcast the system message
		final int i = mChatRoomListeners.beginBroadcast();
		for (int x = 0; x < i; x++) {
			IChatRoomListener listener = mChatRoomListeners.getBroadcastItem(x);
			if (listener != null) {
				try {
					// A failure from one client is logged so the rest still receive the message.
					listener.onSystemMessage(sysMsg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		mChatRoomListeners.finishBroadcast();

	}

	@Override
	public synchronized void fireChatRoomChangedListeners(ChatRoom room, final int type) throws RemoteException {

		// Broadcast the chat room change
		final int i = mChatRoomListeners.beginBroadcast();
		for (int x = 0; x < i; x++) {
			IChatRoomListener listener = mChatRoomListeners.getBroadcastItem(x);
			if (listener != null) {
				try {
					// Catches any Exception, not only RemoteException, so a failure in one client
					// cannot skip finishBroadcast.
					listener.onChatRoomChanged(room, type);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		mChatRoomListeners.finishBroadcast();
	}

	@Override
	public synchronized void fireChatRoomRemovedListeners(String roomJid, String info, boolean selfKick) throws RemoteException {
		final int i = mChatRoomListeners.beginBroadcast();
		for (int x = 0; x < i; x++) {
			IChatRoomListener listener = mChatRoomListeners.getBroadcastItem(x);
			if (listener != null) {
				try {
					listener.onChatRoomRemoved(roomJid, info, selfKick);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		mChatRoomListeners.finishBroadcast();
	}

	@Override
	public synchronized void fireChatRoomDeletedListeners(String roomJid) {
		final int i = mChatRoomListeners.beginBroadcast();
		for (int x = 0; x < i; x++) {
			IChatRoomListener listener = mChatRoomListeners.getBroadcastItem(x);
			if (listener != null) {
				try {
					listener.onChatRoomDeleted(roomJid);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		mChatRoomListeners.finishBroadcast();
	}

	@Override
	public boolean setPrivileges(String roomJid, boolean isMemberInviteEnabled, boolean isMemberExitEnabled, boolean isCreateConfEnabled) {
		UpdatePrivilegesIq iq = new UpdatePrivilegesIq();
		iq.setTo("jeconference." + mConnection.getServiceName());
		iq.setRoomJid(roomJid);
		iq.setMemberExitEnabled(isMemberExitEnabled);
		iq.setMemberInviteEnabled(isMemberInviteEnabled);
		iq.setCreateConfEnabled(isCreateConfEnabled);
		IQ resPacket = ChatHelper.sendIqWithRetry(mConnection, iq, IQ.Type.SET, 3, 10 * 1000);
		if ((resPacket == null) || (resPacket.getType() == IQ.Type.ERROR)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean modifyChatRoomInfo(String roomJid, String roomSubject, String desc) {

		UpdateChatRoomIq iq = new UpdateChatRoomIq();
		iq.setTo("jeconference." + mConnection.getServiceName());
		iq.setRoomJid(roomJid);
		iq.setSubject(roomSubject);
		iq.setDescription(desc);
		IQ resPacket = ChatHelper.sendIqWithRetry(mConnection, iq, IQ.Type.SET, 3, 10 * 1000);
		if ((resPacket == null) || (resPacket.getType() == IQ.Type.ERROR)) {
			return false;

		}
		return true;
	}

	@Override
	public boolean applyAdmin(String roomJid) {
		ApplyAdminIQ iq = new ApplyAdminIQ();
		iq.setTo("jeconference." + mConnection.getServiceName());
		iq.setChatRoomJid(roomJid);
		IQ resPacket = ChatHelper.sendIqWithRetry(mConnection, iq, IQ.Type.SET, 3, 10 * 1000);
		if ((resPacket == null) || (resPacket.getType() == IQ.Type.ERROR)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean transferAdmin(String chatRoomJid, String newAdminJid) {
		TransferAdminIq iq = new TransferAdminIq();
		iq.setTo("jeconference." + mConnection.getServiceName());
		iq.setTransferAdmin(chatRoomJid, newAdminJid);
		long timeout = 10000L;
		IQ packet = ChatHelper.sendIqSyncWithTimeout(mConnection, iq, IQ.Type.SET, timeout);

		if ((packet != null) && (packet.getType() != IQ.Type.ERROR)) {
			return true;
		}
		return false;
	}

	/**
	 * Removes all locally stored data of the chat room.
	 * 
	 * @param roomJid
	 */
	public void deleteChatRoomDate(String roomJid) {
		ChatRoomProvider.getInstance(mService).deleteChatRoom(roomJid);
		ChatRoomProvider.getInstance(mService).clearRoomMembers(roomJid);
		RecentContactDao.getInstance(mService).deleteJid(roomJid);
		UnreadMessageDao.getInstance(mService).deleteByParticipant(roomJid);
		SessionStore.getInstance(mService).deleteSession(roomJid);
		BaseMessageHelper.getInstance(mService).deleteByParticipant(roomJid);
		TextMessageDao.getInstance(mService).deleteByParticipant(roomJid);
		NonTextMessageStore.getInstance(mService).deleteByParticipant(roomJid);
		OfflineFileDao.getInstance(mService).deleteByPeer(roomJid);
	}
}
