package com.renlelia.qixin.service;

import android.content.Context;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.renlelia.qixin.CoreService;
import com.renlelia.qixin.protocol.AcceptApplyIQ;
import com.renlelia.qixin.protocol.ApplyFriendIQ;
import com.renlelia.qixin.protocol.DeleteFriendsIQ;
import com.renlelia.qixin.protocol.FriendAcceptEvent;
import com.renlelia.qixin.protocol.FriendApplyCheckExtension;
import com.renlelia.qixin.protocol.FriendBlockEvent;
import com.renlelia.qixin.protocol.FriendDeleteEvent;
import com.renlelia.qixin.protocol.FriendGroupEvent;
import com.renlelia.qixin.protocol.FriendIdEvent;
import com.renlelia.qixin.protocol.FriendRejectEvent;
import com.renlelia.qixin.protocol.FriendRemoveEvent;
import com.renlelia.qixin.protocol.FriendRequestEvent;
import com.renlelia.qixin.protocol.FriendRequestEvent2;
import com.renlelia.qixin.protocol.FriendUpdateEvent;
import com.renlelia.qixin.protocol.GetApplyListIQ;
import com.renlelia.qixin.protocol.GetFriendsIQ;
import com.renlelia.qixin.protocol.RefuseApplyIQ;
import com.renlelia.qixin.providers.ValidateMessageHelper;
import com.renlelia.qixin.providers.VcardStore;
import com.renlelia.qixin.service.aidl.IAddFriendsListener;
import com.renlelia.qixin.service.aidl.IDeleteFriendsListener;
import com.renlelia.qixin.service.aidl.IFriendManager;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 好友管理 (je:eim:friend): friend requests, accepting, refusing and deleting, the friend list and
 * the application list. Results and the server's friend events go to the add-friend and
 * delete-friend listeners; the local friends table follows accepted and deleted friends.
 */
public class FriendManager extends IFriendManager.Stub {

	private static final String TAG = FriendManager.class.getSimpleName();
	static final String FRIEND_NAMESPACE = "je:eim:friend";

	private Context mService;
	private XMPPConnection mConnection;
	private final RemoteCallbackList<IAddFriendsListener> mAddFriendsListeners = new RemoteCallbackList<IAddFriendsListener>();
	private final RemoteCallbackList<IDeleteFriendsListener> mDeleteFriendsListeners = new RemoteCallbackList<IDeleteFriendsListener>();

	public FriendManager(Context service, XMPPConnection connection) {
		mService = service;
		mConnection = connection;
		mConnection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				handleFriendEvent(packet.getExtension("jeEvent", FRIEND_NAMESPACE));
			}
		}, new PacketFilter() {
			@Override
			public boolean accept(Packet packet) {
				return packet instanceof Message && packet.getExtension("jeEvent", FRIEND_NAMESPACE) != null;
			}
		});
	}

	private String friendService() {
		return "jefriend." + mConnection.getServiceName();
	}

	private IQ sendSync(IQ request, IQ.Type type) {
		request.setTo(friendService());
		return ChatHelper.sendIqSyncWithTimeout(mConnection, request, type, 10000);
	}

	private static String errorOf(IQ iq) {
		if (iq == null) {
			return "timeout";
		}
		return iq.getError() != null ? iq.getError().toString() : "error";
	}

	/**
	 * One request for all jids; on success the listeners get the jids back.
	 */
	@Override
	public void addFriends(List<String> jids) {
		if (jids == null || jids.isEmpty()) {
			return;
		}
		ApplyFriendIQ request = new ApplyFriendIQ();
		request.setJids(new ArrayList<String>(jids));
		IQ iq = sendSync(request, IQ.Type.SET);
		if (iq != null && iq.getType() != IQ.Type.ERROR) {
			fireAddFriendSuccess(jids);
		} else {
			JeLog.d(TAG, "addFriends failed: " + errorOf(iq));
		}
	}

	/**
	 * Invites people who are not users yet, by their mobile numbers.
	 */
	@Override
	public void addNotQiXinUser(List<String> phoneNumbers) {
		if (phoneNumbers == null || phoneNumbers.isEmpty()) {
			return;
		}
		ApplyFriendIQ request = new ApplyFriendIQ();
		request.setMobiles(new ArrayList<String>(phoneNumbers));
		IQ iq = sendSync(request, IQ.Type.SET);
		if (iq != null && iq.getType() != IQ.Type.ERROR) {
			fireAddFriendSuccess(phoneNumbers);
		} else {
			JeLog.d(TAG, "addNotQiXinUser failed: " + errorOf(iq));
		}
	}

	@Override
	public void acceptFriend(String jid) {
		AcceptApplyIQ request = new AcceptApplyIQ();
		request.setUserJid(jid);
		IQ iq = sendSync(request, IQ.Type.SET);
		int n = mAddFriendsListeners.beginBroadcast();
		boolean ok = iq != null && iq.getType() != IQ.Type.ERROR;
		for (int i = 0; i < n; i++) {
			try {
				if (ok) {
					mAddFriendsListeners.getBroadcastItem(i).onAcceptFriendSuccess(jid);
				} else {
					mAddFriendsListeners.getBroadcastItem(i).onAcceptFriendFailed(errorOf(iq));
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mAddFriendsListeners.finishBroadcast();
		if (ok) {
			ValidateMessageHelper.getInstance(mService).setValidateState(jid, ValidateMsg.VALIDATE_ACCEPT);
			loadFriendVcards(Collections.singletonList(jid));
		}
	}

	@Override
	public void refuseFriend(String jid) {
		RefuseApplyIQ request = new RefuseApplyIQ();
		request.setUserId(jid);
		IQ iq = sendSync(request, IQ.Type.SET);
		boolean ok = iq != null && iq.getType() != IQ.Type.ERROR;
		if (ok) {
			ValidateMessageHelper.getInstance(mService).setValidateState(jid, ValidateMsg.VALIDATE_REFUSE);
		}
		int n = mAddFriendsListeners.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				if (ok) {
					mAddFriendsListeners.getBroadcastItem(i).onRefuseFriendSuccess();
				} else {
					mAddFriendsListeners.getBroadcastItem(i).onRefuseFriendFailed(errorOf(iq));
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mAddFriendsListeners.finishBroadcast();
	}

	/**
	 * On success the friends leave the local friends table and the delete listeners are told.
	 */
	@Override
	public void delFriends(List<String> jids) {
		if (jids == null || jids.isEmpty()) {
			return;
		}
		DeleteFriendsIQ request = new DeleteFriendsIQ();
		request.addUserJids(jids);
		IQ iq = sendSync(request, IQ.Type.SET);
		if (iq != null && iq.getType() != IQ.Type.ERROR) {
			for (String jid : jids) {
				VcardStore.getInstance(mService).deleteVcard(jid);
			}
			fireDoDeleteFriendMsg(jids);
		} else {
			JeLog.d(TAG, "delFriends failed: " + errorOf(iq));
		}
	}

	/**
	 * Tells the server which applications the user has seen.
	 */
	@Override
	public void checkFriendApply(List<FriendApply> applies) {
		if (applies == null || applies.isEmpty()) {
			return;
		}
		Message message = new Message(friendService());
		FriendApplyCheckExtension ext = new FriendApplyCheckExtension();
		ext.addFriendApplies(applies);
		message.addExtension(ext);
		mConnection.sendPacket(message);
	}

	/**
	 * Fetches one page of the friend list and loads the friends' vcards into the friends table.
	 */
	public List<String> getFriends(int startIndex, int resultRows) throws RemoteException {
		GetFriendsIQ request = new GetFriendsIQ();
		request.setStartIndex(startIndex);
		request.setResultRows(resultRows);
		IQ iq = sendSync(request, IQ.Type.GET);
		if (iq instanceof GetFriendsIQ && iq.getType() != IQ.Type.ERROR) {
			List<String> friends = ((GetFriendsIQ) iq).getFriends();
			if (!friends.isEmpty()) {
				loadFriendVcards(friends);
			}
			return friends;
		}
		JeLog.d(TAG, "getFriends failed: " + errorOf(iq));
		return Collections.emptyList();
	}

	/**
	 * Fetches the friend applications changed since startTime with the given status. Each pending
	 * application addressed to the user is taken as a received application, and the time of this
	 * fetch is saved for the next one.
	 */
	public List<FriendApply> getFriendApplyList(String startTime, String applyStatus) throws RemoteException {
		GetApplyListIQ request = new GetApplyListIQ();
		request.setStartTime(startTime == null ? "" : startTime);
		request.setApplyStatus(applyStatus);
		IQ iq = sendSync(request, IQ.Type.GET);
		if (!(iq instanceof GetApplyListIQ) || iq.getType() == IQ.Type.ERROR) {
			JeLog.d(TAG, "getFriendApplyList failed: " + errorOf(iq));
			return Collections.emptyList();
		}
		PreferenceStore.saveLastGetApplyStamp(mService, new Date());
		List<FriendApply> applies = ((GetApplyListIQ) iq).getApplies();
		String me = StringUtils.parseBareAddress(mConnection.getUser());
		for (FriendApply apply : applies) {
			if (FriendApply.STATUS_APPLYING.equals(apply.getApplyStatus()) && me != null
					&& me.equals(StringUtils.parseBareAddress(apply.getTo()))) {
				receivedApply(apply.getFrom());
			}
		}
		return applies;
	}

	/**
	 * A received application is kept as a validate message (验证消息, like a team invitation) and
	 * told to the listeners.
	 */
	private void receivedApply(String jid) {
		ValidateMsg msg = new ValidateMsg();
		msg.setParticipant(jid);
		msg.setBody(mService.getString(R.string.apply_friend_tips));
		msg.setValidateType(ValidateMsg.VALIDATE_FRIEND);
		ValidateMessageHelper.getInstance(mService).addValidateMessage(msg);
		fireAddFriendsEvent(EVT_RECEIVED_APPLY, jid);
	}

	private void loadFriendVcards(List<String> jids) {
		if (mService instanceof CoreService && ((CoreService) mService).vcardManager != null) {
			((CoreService) mService).vcardManager.getFriendVcardsByJid(jids, false);
		}
	}

	// kinds of pushed friend events, for fireAddFriendsEvent
	private static final int EVT_DO_CANCEL = 1;
	private static final int EVT_DO_ACCEPT = 2;
	private static final int EVT_DO_REFUSE = 3;
	private static final int EVT_RECEIVED_APPLY = 4;
	private static final int EVT_RECEIVED_CANCEL = 5;
	private static final int EVT_RECEIVED_ACCEPT = 6;
	private static final int EVT_RECEIVED_REFUSE = 7;

	/**
	 * The "do" events are the user's own actions made on another device; the others come from the
	 * other person.
	 */
	final void handleFriendEvent(PacketExtension ext) {
		if (ext instanceof FriendGroupEvent) {
			List<String> jids = ((FriendGroupEvent) ext).getFriendJids();
			int n = mAddFriendsListeners.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					mAddFriendsListeners.getBroadcastItem(i).onDoAddFriendMsg(jids);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mAddFriendsListeners.finishBroadcast();
		} else if (ext instanceof FriendAcceptEvent) {
			receivedApply(((FriendAcceptEvent) ext).getFriendId());
		} else if (ext instanceof FriendDeleteEvent) {
			fireAddFriendsEvent(EVT_DO_CANCEL, ((FriendDeleteEvent) ext).getUserJid());
		} else if (ext instanceof FriendRejectEvent) {
			fireAddFriendsEvent(EVT_RECEIVED_CANCEL, ((FriendRejectEvent) ext).getFriendId());
		} else if (ext instanceof FriendRequestEvent) {
			String jid = ((FriendRequestEvent) ext).getUserJid();
			loadFriendVcards(Collections.singletonList(jid));
			fireAddFriendsEvent(EVT_DO_ACCEPT, jid);
		} else if (ext instanceof FriendRequestEvent2) {
			String jid = ((FriendRequestEvent2) ext).getFriendId();
			loadFriendVcards(Collections.singletonList(jid));
			fireAddFriendsEvent(EVT_RECEIVED_ACCEPT, jid);
		} else if (ext instanceof FriendUpdateEvent) {
			fireAddFriendsEvent(EVT_DO_REFUSE, ((FriendUpdateEvent) ext).getUserJid());
		} else if (ext instanceof FriendBlockEvent) {
			fireAddFriendsEvent(EVT_RECEIVED_REFUSE, ((FriendBlockEvent) ext).getFriendId());
		} else if (ext instanceof FriendIdEvent) {
			String jid = ((FriendIdEvent) ext).getUserJid();
			VcardStore.getInstance(mService).deleteVcard(jid);
			fireDoDeleteFriendMsg(Collections.singletonList(jid));
		} else if (ext instanceof FriendRemoveEvent) {
			String jid = ((FriendRemoveEvent) ext).getFriendId();
			VcardStore.getInstance(mService).deleteVcard(jid);
			int n = mDeleteFriendsListeners.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					mDeleteFriendsListeners.getBroadcastItem(i).onReceivedDeleteFriend(jid);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mDeleteFriendsListeners.finishBroadcast();
		}
	}

	private synchronized void fireAddFriendsEvent(int kind, String jid) {
		int n = mAddFriendsListeners.beginBroadcast();
		for (int i = 0; i < n; i++) {
			IAddFriendsListener listener = mAddFriendsListeners.getBroadcastItem(i);
			try {
				switch (kind) {
				case EVT_DO_CANCEL:
					listener.onDoCancelApplyMsg(jid);
					break;
				case EVT_DO_ACCEPT:
					listener.onDoAcceptFriendMsg(jid);
					break;
				case EVT_DO_REFUSE:
					listener.onDoRefuseFriendMsg(jid);
					break;
				case EVT_RECEIVED_APPLY:
					listener.onReceivedApplyFriend(jid);
					break;
				case EVT_RECEIVED_CANCEL:
					listener.onReceivedCancelApplyFriend(jid);
					break;
				case EVT_RECEIVED_ACCEPT:
					listener.onReceivedAcceptApplyFriend(jid);
					break;
				case EVT_RECEIVED_REFUSE:
					listener.onReceivedRefuseApplyFriend(jid);
					break;
				default:
					break;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mAddFriendsListeners.finishBroadcast();
	}

	private synchronized void fireAddFriendSuccess(List<String> jids) {
		int n = mAddFriendsListeners.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				mAddFriendsListeners.getBroadcastItem(i).onAddFriendSuccess(jids);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mAddFriendsListeners.finishBroadcast();
	}

	private synchronized void fireDoDeleteFriendMsg(List<String> jids) {
		int n = mDeleteFriendsListeners.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				mDeleteFriendsListeners.getBroadcastItem(i).onDoDeleteFriendMsg(jids);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mDeleteFriendsListeners.finishBroadcast();
	}

	@Override
	public void addAddFriendsListener(IAddFriendsListener listener) {
		if (listener != null) {
			mAddFriendsListeners.register(listener);
		}
	}

	@Override
	public void removeAddFriendsListener(IAddFriendsListener listener) {
		if (listener != null) {
			mAddFriendsListeners.unregister(listener);
		}
	}

	@Override
	public void addDeleteFriendsListener(IDeleteFriendsListener listener) {
		if (listener != null) {
			mDeleteFriendsListeners.register(listener);
		}
	}

	@Override
	public void removeDeleteFriendsListener(IDeleteFriendsListener listener) {
		if (listener != null) {
			mDeleteFriendsListeners.unregister(listener);
		}
	}
}
