/*
 * Serves the contact side of the XMPP session to clients over binder. The constructor registers
 * packet listeners on the connection. Requests go out as IQs to server components addressed by a
 * fixed prefix plus the connection's service name. Results and server-pushed events reach client
 * callbacks held in RemoteCallbackLists. Most requests block for a reply and then broadcast it
 * instead of returning it. Contact rows and status timestamps live in ContactDao, with VcardStore
 * as a lookup fallback. The helper listener classes call back into this object's package-private
 * fields and fire methods.
 */
package com.renlelia.qixin.service;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.renlelia.qixin.TaskExecutor;
import com.renlelia.qixin.protocol.AuthKeyCheckIQ;
import com.renlelia.qixin.protocol.CompanyExtension;
import com.renlelia.qixin.protocol.CreateUsersIQ;
import com.renlelia.qixin.protocol.GetHeadImgIQ;
import com.renlelia.qixin.protocol.GetPresencesIQ;
import com.renlelia.qixin.protocol.GetUsersWithAuthKeyIQ;
import com.renlelia.qixin.protocol.InviteUserEvent;
import com.renlelia.qixin.protocol.RemoveUserEvent;
import com.renlelia.qixin.protocol.OrganizationExtension;
import com.renlelia.qixin.protocol.OrgUpdateEvent;
import com.renlelia.qixin.protocol.PromotionItemsIQ;
import com.renlelia.qixin.protocol.SubscribeIQ;
import com.renlelia.qixin.protocol.UnsubscribeIQ;
import com.renlelia.qixin.protocol.UserSearchIQ;
import com.renlelia.qixin.providers.ContactDao;
import com.renlelia.qixin.providers.VcardStore;
import com.renlelia.qixin.service.aidl.IContactFieldListener;
import com.renlelia.qixin.service.aidl.IContactManager;
import com.renlelia.qixin.service.aidl.IHeadImgListener;
import com.renlelia.qixin.service.aidl.IInvitePeopleListener;
import com.renlelia.qixin.service.aidl.IMsgInviteUserListener;
import com.renlelia.qixin.service.aidl.IMsgRemoveUserListener;
import com.renlelia.qixin.service.aidl.IPresenceListener;
import com.renlelia.qixin.service.aidl.IUserInfoListener;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.PinyinUtils2;
import com.renlelia.qixin.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.IQ.Type;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Its public methods are reached through the generated binder stub. Several broadcast paths
 * synchronize on this object, because a RemoteCallbackList allows only one broadcast in progress
 * at a time.
 */
public class ContactManager extends IContactManager.Stub {

	static final String TAG = ContactManager.class.getSimpleName();

	/**
	 * getPickList returns this instance as it is; nothing else in this class changes it.
	 */
	private PickList mPickList = new PickList(); // 选人控件
	/**
	 * Each helper keeps this manager so it can reach mService, mConnection and the fire methods;
	 * the constructor registers all three on the connection.
	 */
	private PresencePacketListener mPresencePacketListener = new PresencePacketListener(this);
	private HeadImgPacketListener mHeadImgPacketListener = new HeadImgPacketListener(this);
	private GroupSubscribeListener mGroupSubscribeListener = new GroupSubscribeListener(this);

	/**
	 * RemoteCallbackList keys client callbacks by binder and drops those whose process dies, so
	 * the broadcasts need no manual cleanup.
	 */
	private final RemoteCallbackList<IPresenceListener> mPresenceListeners = new RemoteCallbackList<IPresenceListener>();
	private final RemoteCallbackList<IHeadImgListener> mHeadImgListeners = new RemoteCallbackList<IHeadImgListener>();
	private final RemoteCallbackList<IContactFieldListener> mContactFieldListeners = new RemoteCallbackList<IContactFieldListener>();
	private final RemoteCallbackList<IInvitePeopleListener> mInvitePeopleListeners = new RemoteCallbackList<IInvitePeopleListener>();
	final RemoteCallbackList<IUserInfoListener> mUserInfoListeners = new RemoteCallbackList<IUserInfoListener>();
	final RemoteCallbackList<IMsgInviteUserListener> mInviteUserListeners = new RemoteCallbackList<IMsgInviteUserListener>();
	final RemoteCallbackList<IMsgRemoveUserListener> mRemoveUserListeners = new RemoteCallbackList<IMsgRemoveUserListener>();

	/**
	 * Used as the Context for DAO lookups and for starting MainActivity; the helper listeners read
	 * it directly.
	 */
	Context mService;
	XMPPConnection mConnection; // 与服务端的连接Service

	/**
	 * Registers four packet listeners, each behind its own filter, so each packet kind reaches
	 * only its handler; none of them is removed anywhere in this class.
	 */
	public ContactManager(Context context, final XMPPConnection connection) {
		mService = context;
		mConnection = connection;
		// 订阅用户的状态包（显示好友状态的功能需要的监听）	
		connection.addPacketListener(mPresencePacketListener, new PacketFilter() {			
			@Override
			public boolean accept(Packet packet) {
				return packet instanceof Presence;
			}
		});
		// 头像XMPP监听
		connection.addPacketListener(mHeadImgPacketListener, new PacketFilter() {			
			@Override
			public boolean accept(Packet packet) {
				// Only SET head image IQs pass, so IQs of that class with any other type never
				// reach the avatar callbacks.
				return (packet instanceof GetHeadImgIQ) && ((GetHeadImgIQ) packet).getType() == IQ.Type.SET;
			}
		});
		// 根据jid订阅群组状态 的监听
		connection.addPacketListener(mGroupSubscribeListener, new PacketFilter() {			
			@Override
			public boolean accept(Packet packet) {
				// SubscribeIQ packets also pass this filter, but GroupSubscribeListener acts only
				// on GetPresencesIQ.
				return (packet instanceof SubscribeIQ) || (packet instanceof GetPresencesIQ);
			}
		});
		// Accepts a message only when its full from address equals the organization component's
		// name exactly, so a from address with a resource appended does not match.
		PacketFilter filter = new PacketFilter() {
			
			@Override
			public boolean accept(Packet packet) {
				if (packet instanceof Message
						&& packet.getFrom().equals(
								"jeorganization." + connection.getServiceName())) {
					return true;
				}
				return false;
			}
		};
		// 用户相关信息监听
		connection.addPacketListener(new PacketListener() {
			
			@Override
			public void processPacket(Packet packet) {
				if (StringUtils.parseBareAddress(packet.getFrom()).equals(
						"jeorganization." + connection.getServiceName())) {
					// 组织架构版本号通知
					PacketExtension pExt = packet.getExtension(
							"jeEvent",
							"http://ejiahe.com/eim/organization");
					if (pExt instanceof OrgUpdateEvent) {
						final OrgUpdateEvent event = (OrgUpdateEvent) pExt;
						// A missing or empty version ends handling.
						if (event == null || event.getVersion() == null
								|| event.getVersion().equals("")) {
							return;
						} else {
							String orgVersion = PreferenceStore.getOrgVersion(mService);
							// A null stored version also ends handling, as does an equal one; only
							// a differing version reaches the executor task.
							if (orgVersion == null || orgVersion.equals(event.getVersion())) {
								return;
							} else {
								TaskExecutor.execute(new Runnable() {
									
									@Override
									public void run() {
										try {
											Thread.sleep(event.getDelayTime());
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								});
							}
						}
					} else if (pExt instanceof CompanyExtension) {
						CompanyExtension exten = (CompanyExtension) pExt;
						// beginBroadcast snapshots the callbacks and must be paired with
						// finishBroadcast; RemoteException is caught per callback, so the loop
						// always reaches that call.
						int count = mUserInfoListeners.beginBroadcast();
						for (int i = 0; i < count; i++) {
							IUserInfoListener listener = mUserInfoListeners.getBroadcastItem(i);
							if (listener != null) {
								try {
									JeLog.d(TAG, "user status changed");
									listener.onUserStatusChanged(exten.getCompanyId(), exten.getCompanyName());
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}
						mUserInfoListeners.finishBroadcast();
					} else if (pExt instanceof OrganizationExtension) {
						OrganizationExtension exten = (OrganizationExtension) pExt;
						int count = mUserInfoListeners.beginBroadcast();
						for (int i = 0; i < count; i++) {
							IUserInfoListener listener = mUserInfoListeners.getBroadcastItem(i);
							if (listener != null) {
								try {
									JeLog.d(TAG, "user role changed");
									listener.onUserRoleChanged(exten.getOrgId(), exten.getOrgName());
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}
						mUserInfoListeners.finishBroadcast();
					} else if (pExt instanceof InviteUserEvent) {
						InviteUserEvent inviteEvent = (InviteUserEvent) pExt;
						// MainActivity is brought forward before the callbacks run. NEW_TASK is
						// needed to start an activity from a non-activity Context, and CLEAR_TOP
						// drops activities above an existing MainActivity.
						Intent intent = new Intent(mService, MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mService.startActivity(intent);
						int count = mInviteUserListeners.beginBroadcast();
						for (int i = 0; i < count; i++) {
							IMsgInviteUserListener listener = mInviteUserListeners.getBroadcastItem(i);
							if (listener != null) {
								try {
									listener.onInviteUserMsg(inviteEvent.getOrganizationId(),
											inviteEvent.getOrganizationName(),
											inviteEvent.getOrganizationCode());
									JeLog.d(TAG, "receive invite message");
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}
						mInviteUserListeners.finishBroadcast();
					} else if (pExt instanceof RemoveUserEvent) {
						// Follows the invite case, but passes tenement, admin and user ids to the
						// remove callbacks.
						RemoveUserEvent removeEvent = (RemoveUserEvent) pExt;
						Intent intent = new Intent(mService, MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mService.startActivity(intent);
						int count = mRemoveUserListeners.beginBroadcast();
						for (int i = 0; i < count; i++) {
							IMsgRemoveUserListener listener = mRemoveUserListeners.getBroadcastItem(i);
							if (listener != null) {
								try {
									listener.onRemoveUserMsg(removeEvent.getTenementId(),
											removeEvent.getAdminId(), removeEvent.getUserId());
									JeLog.d(TAG, "receive remove user message");
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}
						mRemoveUserListeners.finishBroadcast();
					}
				}					
			}
		}, filter);
	}
	
	@Override
	public void updateMyStatus(int status) {
		JeLog.d(TAG, "Login process, updateMyStatus called");
		ContactDao contactDao = ContactDao.getInstance(mService);
		String selfJid = StringUtils.parseBareAddress(mConnection.getUser());
		contactDao.updateStatus(selfJid, status);
	}
	
	@Override
	public void addPresenceListener(IPresenceListener listener) {
		if (listener != null) {
			mPresenceListeners.register(listener);
		}
	}

	@Override
	public void removePresenceListener(IPresenceListener listener) {
		if (listener != null) {
			mPresenceListeners.unregister(listener);
		}
	}
	
	@Override
	public void addHeadImgListener(IHeadImgListener listener) {
		if (listener != null) {
			mHeadImgListeners.register(listener);
		}
	}

	@Override
	public void removeHeadImgListener(IHeadImgListener listener) {
		if (listener != null) {
			mHeadImgListeners.unregister(listener);
		}
	}
	
	@Override
	public void addContactFieldListener(IContactFieldListener listener) {
		if (listener != null) {
			mContactFieldListeners.register(listener);
		}
	}

	@Override
	public void removeContactFieldListener( IContactFieldListener listener) {
		if (listener != null) {
			mContactFieldListeners.unregister(listener);
		}
	}

	@Override
	public void addInvitePeopleListener(IInvitePeopleListener listener) {
		if (listener != null) {
			mInvitePeopleListeners.register(listener);
		}
	}

	@Override
	public void removeInvitePeopleListener(IInvitePeopleListener listener) {
		if (listener != null) {
			mInvitePeopleListeners.unregister(listener);
		}
	}

	@Override
	public void addUserStatusChanged(IUserInfoListener listener) {
		if (listener != null) {
			mUserInfoListeners.register(listener);
		}
	}

	@Override
	public void removeUserStatusChanged(IUserInfoListener listener) {		
		if (listener != null) {
			mUserInfoListeners.unregister(listener);
		}
	}

    @Override
    public void addMsgInviteUserListener(IMsgInviteUserListener listener) {
        if (listener != null) {
            mInviteUserListeners.register(listener);
        }
    }

    @Override
    public void removeMsgInviteUserListener(IMsgInviteUserListener listener) {
        if (listener != null) {
            mInviteUserListeners.unregister(listener);
        }		
    }

    @Override
    public void addMsgRemoveUserListener(IMsgRemoveUserListener listener) {
        if (listener != null) {
            mRemoveUserListeners.register(listener);
        }        
    }

    @Override
    public void removeMsgRemoveUserListener(IMsgRemoveUserListener listener) {
        if (listener != null) {
            mRemoveUserListeners.unregister(listener);
        }		
    }
    
    /**
     * Reached from both packet listeners and from subscribeSingleContactStatus. The outer catch
     * absorbs the IllegalStateException that RemoteCallbackList throws when a broadcast begins
     * while another is in progress.
     */
    synchronized void firePresenceListeners(PresenceAdapter presenceAdapter) {
		try {
			IPresenceListener listeners;

			int size = mPresenceListeners.beginBroadcast();
			for (int i = 0; i < size; i++) {
				listeners = mPresenceListeners.getBroadcastItem(i);
				try {
					listeners.onPresenceChanged(presenceAdapter);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mPresenceListeners.finishBroadcast();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * HeadImgPacketListener calls this for each pushed avatar; every registered head image
	 * callback receives the same Avatar.
	 */
	void fireAvatarRecvListeners(Avatar avatar) {
		int count = mHeadImgListeners.beginBroadcast();
		for (int i = 0; i < count; i++) {
			IHeadImgListener listener = mHeadImgListeners.getBroadcastItem(i);
			try {
				listener.onReciveResult(avatar);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mHeadImgListeners.finishBroadcast();
	}
	
	/**
	 * The pinyin form of the vcard nickname is written only for JIDs already in the contact table,
	 * but field listeners are notified either way.
	 */
	void updateContactName(Vcard vcard) {
		ContactDao contactDao = ContactDao.getInstance(mService);
		if (contactDao.hasContact(vcard.getJid())) {
			contactDao.updateName(vcard.getJid(), PinyinUtils2.toPinyin(vcard.getNickName()));
		}
		fireContactFieldListeners(vcard);
	}
	
	synchronized void fireContactFieldListeners(Vcard vcard) {
		int count = mContactFieldListeners.beginBroadcast();
		for (int i = 0; i < count; i++) {
			IContactFieldListener listener = mContactFieldListeners.getBroadcastItem(i);
			try {
				listener.onContactFieldChange(vcard);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mContactFieldListeners.finishBroadcast();
	}

	/**
	 * Passes a timeout argument of 10000 and fires nothing on a null or error reply. An empty
	 * subscription map still fires one event with status 0 for the requested JID. Otherwise each
	 * JID in the reply fires its own event, so two entries give two callbacks.
	 */
	@Override
	public void subscribeSingleContactStatus(final String jid, final int mode) {
		SubscribeIQ sbIQ = new SubscribeIQ();
		// This int overload takes the mode and is separate from the IQ type set below.
		sbIQ.setType(mode);
		sbIQ.addJid(jid);
		sbIQ.setFrom(mConnection.getUser());
		sbIQ.setTo("jesubscribe." + mConnection.getServiceName());
		sbIQ.setType(IQ.Type.SET);
		IQ reply =  ChatHelper.sendIqSyncWithTimeout(mConnection, sbIQ, Type.SET, 10000);
		if(reply!=null && reply.getType()!=Type.ERROR){
			Map<String, Integer> presences = ((SubscribeIQ) reply).getSubscriptions();
			if (presences.size() < 1) {
				PresenceAdapter presenceAdapter = new PresenceAdapter(jid, 0);
				firePresenceListeners(presenceAdapter);
			} else {
				Iterator<String> it = presences.keySet().iterator();
				while (it.hasNext()) {
					String _jid = it.next();
					int status = presences.get(_jid);
					PresenceAdapter presenceAdapter = new PresenceAdapter(_jid, status);
					firePresenceListeners(presenceAdapter);
				}
			}
			presences.clear();
		}
	}

	/**
	 * Sends without waiting, so the logged time covers only building and queuing the packet; any
	 * answer arrives later as an ordinary incoming packet.
	 */
	@Override
	public void subscribeMultipleContactStatus(final List<String> jids,
			final int mode){
		long startTime = System.currentTimeMillis();
		SubscribeIQ subscribeIQ = new SubscribeIQ();
		subscribeIQ.setType(mode);
		subscribeIQ.addJids(jids);
		subscribeIQ.setFrom(mConnection.getUser());
		subscribeIQ.setTo("jesubscribe." + mConnection.getServiceName());
		subscribeIQ.setType(IQ.Type.SET);
		mConnection.sendPacket(subscribeIQ);
		long endTime = System.currentTimeMillis();
		JeLog.d(TAG, "subscribeContactStatus, total time exhaust: " + (endTime - startTime) + "ms");
	}

	@Override
	public synchronized void subscribeAllGroups() {
		long startTime = System.currentTimeMillis();
		SubscribeIQ subscribeIQ = new SubscribeIQ();
		subscribeIQ.setFrom(mConnection.getUser());
		subscribeIQ.setTo("jesubscribe." + mConnection.getServiceName());
		subscribeIQ.setType(IQ.Type.SET);
		IQ reply = ChatHelper.sendIqWithRetry(mConnection, subscribeIQ, IQ.Type.SET, 3, 5000);
		if (reply != null && reply.getType() != Type.ERROR) {
			SubscribeIQ sIQ = (SubscribeIQ) reply;
			Map<String, Integer> presences = sIQ.getSubscriptions();
			presences.clear();
		} else {
			mConnection.notifyConnectionError(new Exception("subscribeAllGroups error"));
		}
		
		long endTime = System.currentTimeMillis();
		JeLog.d(TAG, "subscribeAllGroups, total time exhaust: " + (endTime - startTime) + "ms");
	}
	
	@Override
	public synchronized PickList getPickList() {
		return mPickList;
	}
	
	/**
	 * The answer goes to the invite listeners through onIsAuthKeyRegistered, not back to the
	 * caller. The parameter is reassigned to the server's list. A RemoteException from a listener
	 * is caught per listener, so finishBroadcast is always reached.
	 */
	@Override
	public void isAuthKeyRegistered(List<ContactPerson> list)
			throws RemoteException {
		AuthKeyCheckIQ request = new AuthKeyCheckIQ();
		request.setContacts(list);
		request.setType(IQ.Type.GET);
		request.setTo("jeutils." + mConnection.getServiceName());
		// On a null or error reply, no listener is called at all.
		IQ iq = ChatHelper.sendIqSyncWithTimeout(mConnection, request, IQ.Type.GET, 10000);
		if (iq != null && iq.getType() != Type.ERROR) {
			list = ((AuthKeyCheckIQ)iq).getContacts();
			synchronized (this) {
				int size = mInvitePeopleListeners.beginBroadcast();
				for (int i = 0; i < size; i++) {
					IInvitePeopleListener listener = mInvitePeopleListeners.getBroadcastItem(i);
					try {
						listener.onIsAuthKeyRegistered(list);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				mInvitePeopleListeners.finishBroadcast();
			}
		}
	}

	@Override
	public void sendInviteRequest(List<ContactPerson> list) throws RemoteException {
		CreateUsersIQ request = new CreateUsersIQ();
		request.setUsers(list);
		request.setType(IQ.Type.SET);
		request.setTo("jeutils." + mConnection.getServiceName());
		IQ iq = ChatHelper.sendIqWithRetry(mConnection, request, IQ.Type.SET, 3, 5000);
		if (iq != null && iq.getType() != Type.ERROR) {
			String organizationId = ((CreateUsersIQ)iq).getOrganizationId();
			list = ((CreateUsersIQ)iq).getUsers();
			synchronized (this) {
				int size = mInvitePeopleListeners.beginBroadcast();
				for (int i = 0; i < size; i++) {
					IInvitePeopleListener listener = mInvitePeopleListeners.getBroadcastItem(i);
					try {
						listener.setPassword(organizationId);
						listener.onCreateUsers(list);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				mInvitePeopleListeners.finishBroadcast();
			}
		}
	}
	
	@Override
	public synchronized void getUsersWithAuthKey(List<ContactPerson> list) throws RemoteException {
		GetUsersWithAuthKeyIQ request = new GetUsersWithAuthKeyIQ();
		request.setContacts(list);
		request.setType(IQ.Type.GET);
		request.setTo("jeutils." + mConnection.getServiceName());
		IQ iq = ChatHelper.sendIqSyncWithTimeout(mConnection, request, IQ.Type.GET, 10000);
		if (iq != null && iq.getType() != Type.ERROR) {
			list = ((GetUsersWithAuthKeyIQ)iq).getContacts();
			int size = mInvitePeopleListeners.beginBroadcast();
			for (int i = 0; i < size; i++) {
				IInvitePeopleListener listener = mInvitePeopleListeners.getBroadcastItem(i);
				try {
					listener.onGetUsersWithAuthKey(list);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mInvitePeopleListeners.finishBroadcast();
		}
	}
	
	@Override
	public void queryUserBaseInfo(String userKey, int startIndex, int maxNumber)
			throws RemoteException {
		UserSearchIQ request = new UserSearchIQ();
		request.setUserKey(userKey);
		request.setStartIndex(startIndex);
		request.setMaxNumber(maxNumber);
		request.setType(IQ.Type.GET);
		request.setTo("jeutils." + mConnection.getServiceName());
		Log.d(TAG, "send queryUserBaseInfo request to server");
		IQ iq = ChatHelper.sendIqSyncWithTimeout(mConnection, request, IQ.Type.GET, 20000);
		if (iq != null && iq.getType() != Type.ERROR) {
			Log.d(TAG, "get queryUserBaseInfo respone to server");
			List<SearchContact> list = ((UserSearchIQ)iq).getSearchResults();
			int total = ((UserSearchIQ)iq).getTotal();
			synchronized (this) {
				int size = mInvitePeopleListeners.beginBroadcast();
				for (int i = 0; i < size; i++) {
					IInvitePeopleListener listener = mInvitePeopleListeners.getBroadcastItem(i);
					try {
						listener.onQueryUserBaseInfo(list, total);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				mInvitePeopleListeners.finishBroadcast();
			}
		}
	}
	
	@Override
	public synchronized void getUsersWithPhoneNum(List<String> list) {
		GetUsersWithAuthKeyIQ request = new GetUsersWithAuthKeyIQ();
		request.setAuthKeys(list);
		request.setType(IQ.Type.GET);
		request.setTo("jeutils." + mConnection.getServiceName());
		Log.d(TAG, "send getUsersWithAuthKey request to server");
		IQ iq = ChatHelper.sendIqSyncWithTimeout(mConnection, request, IQ.Type.GET, 10000);
		if (iq != null && iq.getType() != Type.ERROR) {
			Log.d(TAG, "get getUsersWithAuthKey respone to server");
			List<ContactPerson> contacts = ((GetUsersWithAuthKeyIQ)iq).getContacts();
			try {
				int size = mInvitePeopleListeners.beginBroadcast();
				for (int i = 0; i < size; i++) {
					IInvitePeopleListener listener = mInvitePeopleListeners.getBroadcastItem(i);
					try {
						listener.onGetUsersWithAuthKey(contacts);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				mInvitePeopleListeners.finishBroadcast();
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}
	
	@Override
	public List<Promotion> getPromotionItem(int startIndex, int maxNumber) {
		PromotionItemsIQ request = new PromotionItemsIQ();
		request.setStartIndex(startIndex);
		request.setMaxNumber(maxNumber);
		request.setType(IQ.Type.GET);
		request.setTo("jeutils." + mConnection.getServiceName());
		Log.d(TAG, "send getPromotion request to server");
		IQ iq = ChatHelper.sendIqSyncWithTimeout(mConnection, request, IQ.Type.GET, 10000);
		List<Promotion> list = new ArrayList<Promotion>();
		if (iq != null && iq.getType() != Type.ERROR) {
			list = ((PromotionItemsIQ)iq).getItems();
		}
		return list;
	}

	@Override
	public void getSingleContactStatus(final String jid) {
		if(mConnection==null || !mConnection.isConnected()){
			return;
		}
		if (TextUtils.isEmpty(jid) || jid.contains("@jeconference")) {
			return;
		}
		TaskExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// A stored time that is not a number throws NumberFormatException, which is caught
				// and skips the request.
				try {
					ContactDao contactDao = ContactDao.getInstance(mService);
					Contact contact = contactDao.getContactBrief(jid);
					long now = new Date().getTime();
					if (contact != null) {
						if (TextUtils.isEmpty(contact.getStatusUpdateTime()) || (now - Long.valueOf(contact.getStatusUpdateTime())) > 2 * 60 * 1000) {
							// The time is stamped before sending, so repeat calls within two
							// minutes send nothing, even if no answer ever arrives.
							updateStatusTime(jid);
							GetPresencesIQ gpIQ = new GetPresencesIQ();
						    gpIQ.setMode(11);
						    // Only the local part of the JID is sent.
						    gpIQ.addJid(StringUtils.parseName(jid));
						    gpIQ.setTo("jesubscribe." + mConnection.getServiceName());
						    mConnection.sendPacket(gpIQ);
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void getMultipleContactStatus(String jids) {
		if(mService != null){
			GetPresencesIQ gpIQ = new GetPresencesIQ();
		    gpIQ.setMode(22);
		    gpIQ.addJid(jids);
		    gpIQ.setTo("jesubscribe." + mConnection.getServiceName());
		    mConnection.sendPacket(gpIQ);
		}
	}

	@Override
	public Contact getContactFromDb(String jid) {
		if (TextUtils.isEmpty(jid) || jid.contains("@jeconference")) {
			return null;
		}
		ContactDao contactDao = ContactDao.getInstance(mService);
		Contact contact = contactDao.getContact(jid);
		if (contact == null) {
			VcardStore vcardStore = VcardStore.getInstance(mService);
			contact = vcardStore.getContact(jid);
		}
		return contact;
	}
	
	@Override
	public Contact getSimpleContactFromDb(String jid) {
		ContactDao contactDao = ContactDao.getInstance(mService);
		return contactDao.getContactBrief(jid);
	}

	@Override
	public void updateStatusTime(String jid) {
		ContactDao contactDao = ContactDao.getInstance(mService);
		contactDao.updateStatusUpdateTime(jid);
	}

	@Override
	public void unSubscribe(String jid) {
		UnsubscribeIQ unIQ = new UnsubscribeIQ();
		unIQ.setJid(jid);
		unIQ.setFrom(mConnection.getUser());
		unIQ.setTo("jesubscribe." + mConnection.getServiceName());
		unIQ.setType(IQ.Type.SET);
		mConnection.sendPacket(unIQ);
	}
}
