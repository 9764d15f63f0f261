/*
 * Serves the app's organization (tenement) features over a Binder interface and reacts to
 * organization push messages from the XMPP server. Incoming Messages that carry a tenement ID go
 * to processMessage. It saves the message time, then picks a branch by extension type to update
 * local tables through TenementDao, TenementMemberDao, ValidateMessageHelper and
 * DepartOrganization, and to broadcast callbacks to registered INewOrgListener clients. Client
 * calls such as create, delete, exit, invite and accept send IQ requests to the "jeorganization."
 * subdomain and broadcast the outcome. Organization data is refreshed by updateOrganization (ask
 * for a download URL, download, decode, sync the database); updateOrg wraps it and clears the
 * per-tenement newer flag that push messages set.
 */
package com.renlelia.qixin.service;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.renlelia.qixin.CoreService;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.TaskExecutor;
import com.renlelia.qixin.protocol.TenementUserEvent;
import com.renlelia.qixin.protocol.CreateTenementIQ;
import com.renlelia.qixin.protocol.TenementOperationEvent;
import com.renlelia.qixin.protocol.TenementBasicEvent;
import com.renlelia.qixin.protocol.DeleteTenementIQ;
import com.renlelia.qixin.protocol.TenementAdminEvent;
import com.renlelia.qixin.protocol.TenementUserEvent2;
import com.renlelia.qixin.protocol.TenementDetailEvent;
import com.renlelia.qixin.protocol.TenementOperatorEvent;
import com.renlelia.qixin.protocol.TenementUserListEvent;
import com.renlelia.qixin.protocol.AcceptInviteIQ;
import com.renlelia.qixin.protocol.TenementUserPairEvent;
import com.renlelia.qixin.protocol.ExitTenementIQ;
import com.renlelia.qixin.protocol.GetFullDepartmentIQ;
import com.renlelia.qixin.protocol.TenementEvent;
import com.renlelia.qixin.protocol.EmptyOrgEvent;
import com.renlelia.qixin.protocol.TenementIdEvent;
import com.renlelia.qixin.protocol.DownloadOrgIQ;
import com.renlelia.qixin.protocol.TenementInviteIQ;
import com.renlelia.qixin.protocol.OrgMemberEvent;
import com.renlelia.qixin.protocol.RefuseInviteIQ;
import com.renlelia.qixin.protocol.OrgEvent;
import com.renlelia.qixin.protocol.TenementIdExtension;
import com.renlelia.qixin.protocol.UserVersionExtension;
import com.renlelia.qixin.protocol.TenementExtension;
import com.renlelia.qixin.protocol.TenementEvent2;
import com.renlelia.qixin.providers.DepartmentDao;
import com.renlelia.qixin.providers.DepartmentDao2;
import com.renlelia.qixin.providers.TenementMemberDao;
import com.renlelia.qixin.providers.TenementDao;
import com.renlelia.qixin.providers.ValidateMessageHelper;
import com.renlelia.xyjt.R;
import com.renlelia.qixin.service.aidl.INewOrgListener;
import com.renlelia.qixin.service.aidl.INewOrgManager;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.qixin.utils.StoragePaths;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.IQ.Type;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.StringUtils;

public class NewOrgManager extends INewOrgManager.Stub {

	private static final String TAG = NewOrgManager.class.getSimpleName();

	/**
	 * Log tag for the elapsed-time lines written by updateOrganization and requireOrgDownLoadUrl,
	 * kept apart from TAG.
	 */
	private static final String ORGANALY_TAG = "OrgAnaly_" + TAG;

	/**
	 * Must be the CoreService instance: several branches cast it to CoreService to reach
	 * sipPhoneManager, appManager, xmppConnectionAdapter and vcardManager, and any other Context
	 * would throw ClassCastException there.
	 */
	Context mService;
	private XMPPConnection mConnection;


	/**
	 * Shared by every downloadOrgFile call to prefix the local file name with the current time;
	 * Locale.ENGLISH keeps the digits independent of the device locale.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);

	/**
	 * Built with this manager during field initialization, so it already exists when the
	 * constructor registers it with the connection.
	 */
	private NewOrgManagerListener mNewOrgManagerListener = new NewOrgManagerListener(this);

	/**
	 * Holds the Binder clients added through addNewOrgListener. beginBroadcast snapshots the
	 * current set and must be matched by finishBroadcast before the next beginBroadcast, or
	 * RemoteCallbackList throws IllegalStateException; clients whose process dies are dropped by
	 * the list itself.
	 */
	private final RemoteCallbackList<INewOrgListener> mNewOrgListener = new RemoteCallbackList<INewOrgListener>();

	/**
	 * Registers the packet listener at once, so packets can reach it as soon as the object exists;
	 * connection must be non-null.
	 */
	public NewOrgManager(Context context, XMPPConnection connection) {
		mService = context;
		mConnection = connection;
		mConnection.addPacketListener(mNewOrgManagerListener,
				new PacketFilter() {
					@Override
					public boolean accept(Packet packet) {
						// Only Message packets with a non-empty tenement ID pass; IQs, presences
						// and messages without the ID are rejected by this filter.
						if (packet instanceof Message) {
							return !TextUtils.isEmpty(((Message) packet).getTenementID());
						}
						return false;
					}
				});

	}

	/**
	 * 添加监听
	 */
	@Override
	public void addNewOrgListener(INewOrgListener listener) {
		// A null listener is ignored; entries are keyed by the listener's Binder.
		if (listener != null){
			mNewOrgListener.register(listener);
		}
	}

	/**
	 * 移除监听
	 */
	@Override
	public void removeNewOrgListener(INewOrgListener listener) {
		// A null listener is ignored, and unregistering one that was never added has no effect.
		if (listener != null) {
			mNewOrgListener.unregister(listener);
		}
	}

	/**
	 * Handles one organization push message. The extension with element jeEvent and namespace
	 * je:eim:org selects the branch; messages without it return before the timestamp is saved.
	 * Most branches do their work only when isRefreshUI is true, but the TenementEvent,
	 * TenementUserListEvent, TenementUserEvent2, TenementOperationEvent and UserVersionExtension
	 * branches, and the status part of TenementAdminEvent, run whatever the flag is.
	 */
	public void processMessage(Message msg) {
		PacketExtension orgExt = msg.getExtension("jeEvent", "je:eim:org");
		if (null == orgExt)
			return;
		// Saved before the type checks and the isRefreshUI early returns, so every message with
		// the extension advances the last-received stamp, including types whose branch is empty.
		handleOrgMsgTimeStamp(msg);
		if (orgExt instanceof OrgEvent) {
			OrgEvent orgEvent = (OrgEvent) orgExt;

			if (!msg.isRefreshUI()) {
				return;
			}
			// Looked up before the removal calls below run, so the onReceiveOrgRemove broadcast
			// can still carry the name.
			String tenementName = TenementDao.getInstance(mService).getName(orgEvent.getTenementId());

			// The event's user ID is compared with the bare form of the connection's JID:
			// name@domain/resource becomes name@domain. A match means the current user is the one
			// removed.
			if (orgEvent.getUserId().equals(StringUtils.parseBareAddress(mConnection.getUser()))) {
				//当被要求退出组织或者删除群组的时候
				DepartOrganization.removeUserFromTenement(mService, orgEvent.getTenementId(), orgEvent.getUserId());
				DepartOrganization.removeTenement(mService, orgEvent.getTenementId());
				//通知UI
				int N = mNewOrgListener.beginBroadcast();
				for (int i = 0; i < N; i++) {
					INewOrgListener listener = mNewOrgListener.getBroadcastItem(i);
					try {
						listener.onExitTenement();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				mNewOrgListener.finishBroadcast();
				//被要求退出的通知处理
				if(!((CoreService) mService).sipPhoneManager.isInCall()){
					  Intent intent=new Intent(mService,MainActivity.class);
					  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					  mService.startActivity(intent);
				}
			} else {
				// Another member was removed: only that member's row goes and the contact table is
				// refreshed; the tenement stays.
				DepartOrganization.removeUserFromTenement(mService, orgEvent.getTenementId(), orgEvent.getUserId());
				DepartOrganization.updateContactTable(mService);
			}
			int N = mNewOrgListener.beginBroadcast();
			for (int i = 0; i < N; i++) {
				INewOrgListener listener = mNewOrgListener.getBroadcastItem(i);
				if (listener != null) {
					try {
						listener.onReceiveOrgRemove(orgEvent.getUserId(), orgEvent.getTenementId(), tenementName, orgEvent.getAdminId(), orgEvent.getExtraId());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
			mNewOrgListener.finishBroadcast();
		} else if(orgExt instanceof TenementEvent) {
			// 组织邀请：记为验证消息（participant 为组织 id，operator_jid 为邀请人）
			TenementEvent inviteEvent = (TenementEvent) orgExt;
			// An invitation becomes a validate message whose participant is the tenement ID, so
			// later accept or refuse events can update its state through setValidateState with
			// that same ID.
			ValidateMsg validateMsg = new ValidateMsg();
			validateMsg.setParticipant(inviteEvent.getTenementId());
			validateMsg.setOperatorJid(inviteEvent.getAdminJid());
			validateMsg.setName(inviteEvent.getAdminName());
			validateMsg.setBody(mService.getString(R.string.add_org_tips, inviteEvent.getTenementName()));
			validateMsg.setValidateType(ValidateMsg.VALIDATE_ORG);
			ValidateMessageHelper.getInstance(mService).addValidateMessage(validateMsg);
		} else if(orgExt instanceof TenementUserListEvent) {
			TenementUserListEvent userListEvent = (TenementUserListEvent) orgExt;
			// Only flags the tenement as having newer data; nothing is downloaded here.
			// checkOrgVersion reads the flag and a successful updateOrg clears it.
			TenementDao.getInstance(mService).setHasNewer(userListEvent.getTenementId(), true);
		} else if(orgExt instanceof TenementEvent2) {

		} else if (orgExt instanceof TenementUserEvent2) {
			// A cancellation is only forwarded to clients with the user and tenement IDs; no local
			// table changes here.
			TenementUserEvent2 userEvent2 = (TenementUserEvent2) orgExt;

			int N = mNewOrgListener.beginBroadcast();
			for (int i = 0; i < N; i++) {
				INewOrgListener listener = mNewOrgListener.getBroadcastItem(i);
				if (listener != null) {
					try {
						listener.onReceiveOrgCancel(userEvent2.getUserId(), userEvent2.getTenementId());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
			mNewOrgListener.finishBroadcast();
		} else if (orgExt instanceof TenementUserEvent) {
		} else if (orgExt instanceof TenementAdminEvent) {
			TenementAdminEvent adminEvent = (TenementAdminEvent) orgExt;


			// Only the reload and the app-list refresh depend on isRefreshUI; the member status,
			// validate state and success broadcast below happen for every TenementAdminEvent.
			if (msg.isRefreshUI()) {

				// Queued on TaskExecutor, so the app-list refresh below does not wait for the
				// reload.
				updateOrgTask(adminEvent.getTenementId(), null);

				try {
					((CoreService)mService).appManager.getAllAppInfos();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			//修改用户状态为"已加入"
			TenementMemberDao.getInstance(mService).updateStatus(adminEvent.getTenementId(), adminEvent.getOperatorJid(), "joined");
			ValidateMessageHelper.getInstance(mService).setValidateState(adminEvent.getTenementId(), ValidateMsg.VALIDATE_ACCEPT);

			int N = mNewOrgListener.beginBroadcast();
			for (int i = 0; i < N; i++) {
				INewOrgListener listener = mNewOrgListener.getBroadcastItem(i);
				if (listener != null) {
					try {
						listener.onAcceptOrgInviteSuccess(adminEvent.getOperatorJid(), adminEvent.getAdminJid(), adminEvent.getTenementId());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
			mNewOrgListener.finishBroadcast();
		} else if (orgExt instanceof OrgMemberEvent) {
		} else if (orgExt instanceof TenementOperationEvent) {
			TenementOperationEvent operationEvent = (TenementOperationEvent) orgExt;
			// Marks the invitation refused and forwards the operator, admin and tenement IDs; no
			// membership rows change.
			ValidateMessageHelper.getInstance(mService).setValidateState(operationEvent.getTenementId(), ValidateMsg.VALIDATE_REFUSE);

			int N = mNewOrgListener.beginBroadcast();
			for (int i = 0; i < N; i++) {
				INewOrgListener listener = mNewOrgListener.getBroadcastItem(i);
				if (listener != null) {
					try {
						listener.onRefuseOrgInviteSuccess(operationEvent.getOperatorJid(), operationEvent.getAdminJid(), operationEvent.getTenementId());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
			mNewOrgListener.finishBroadcast();
		} else if (orgExt instanceof TenementExtension) {
			TenementExtension tenementExtension = (TenementExtension) orgExt;

			// The tenement is obtained through xmppConnectionAdapter on this thread; a null result
			// leaves the local table unchanged, and a RemoteException is logged and dropped.
			if (msg.isRefreshUI()) {
				try {
					Tenement tenement = ((CoreService)mService).xmppConnectionAdapter.getTenementByTid(tenementExtension.getTenementId());
					if (null != tenement) {
						TenementDao.getInstance(mService).insertTenement(tenement);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

		} else if (orgExt instanceof TenementIdEvent) {
			TenementIdEvent idEvent = (TenementIdEvent) orgExt;

			// Same handling as TenementExtension: fetch by ID and insert when the result is
			// non-null.
			if (msg.isRefreshUI()) {
				try {
					Tenement tenement = ((CoreService)mService).xmppConnectionAdapter.getTenementByTid(idEvent.getTenementId());
					if (null != tenement) {
						TenementDao.getInstance(mService).insertTenement(tenement);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		} else if (orgExt instanceof EmptyOrgEvent) {
		} else if(orgExt instanceof TenementDetailEvent){
			TenementDetailEvent detailEvent = (TenementDetailEvent) orgExt;
			if (msg.isRefreshUI()) {
				// Messages whose user ID is empty or equals the connection's full JID (resource
				// included) are ignored.
				if (TextUtils.isEmpty(detailEvent.getUserId()) || detailEvent.getUserId().equals(mConnection.getUser())) {
					return;
				}
				 //回到主界面
				Intent intent=new Intent(mService,MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mService.startActivity(intent);
				// Clients are notified after MainActivity is started, and the reload is queued
				// only after this broadcast finishes.
				int N = mNewOrgListener.beginBroadcast();
				for (int i = 0; i < N; i++) {
					INewOrgListener listener = mNewOrgListener.getBroadcastItem(i);
					if (listener != null) {
						try {
							JeLog.d(TAG, "receive CreateTenement message");
							listener.onMsgCreateTenement(detailEvent.getTenementId(), detailEvent.getUserId(), detailEvent.getUserJid());
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
				mNewOrgListener.finishBroadcast();

				updateOrgTask(detailEvent.getTenementId(), null);
			}
		} else if (orgExt instanceof TenementIdExtension) {
			TenementIdExtension idExtension = (TenementIdExtension) orgExt;

			if (msg.isRefreshUI()) {
				try {
					Tenement tenement = ((CoreService)mService).xmppConnectionAdapter.getTenementByTid(idExtension.getTenementId());
					// The newer flag is set whether or not a tenement came back.
					TenementDao.getInstance(mService).setHasNewer(idExtension.getTenementId(), true);

					// Status and icon come from the local table before any write, so the broadcast
					// reports stored status to fetched status: stored A and fetched B gives
					// onUpdateTenement(tid, A, B). Only the icon is written back here.
					String oldStatus = TenementDao.getInstance(mService).getStatus(idExtension.getTenementId());
					String currentIcon = TenementDao.getInstance(mService).getIcon(idExtension.getTenementId());
					if (null != tenement) {
						// TextUtils.equals treats two nulls as equal, so a missing icon on both
						// sides causes no write.
						if (!TextUtils.equals(currentIcon, tenement.getIcon())) {
							TenementDao.getInstance(mService).setIcon(idExtension.getTenementId(), tenement.getIcon());
						}

						notifyOrgUpdated(idExtension.getTenementId(), oldStatus, tenement.getStatus());
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

		} else if (orgExt instanceof TenementUserPairEvent) {
			TenementUserPairEvent userPairEvent = (TenementUserPairEvent) orgExt;

			if (msg.isRefreshUI()) {
				// Removes the departed member's row and notifies clients with onUserExitTenement;
				// unlike the OrgEvent branch, no contact table refresh follows.
				DepartOrganization.removeUserFromTenement(mService, userPairEvent.getTenementId(), userPairEvent.getUserId());
				refreshUIOnUserExitTenementEvent(userPairEvent.getTenementId(), userPairEvent.getUserId());
			}

		} else if(orgExt instanceof TenementOperatorEvent){
			TenementOperatorEvent operatorEvent = (TenementOperatorEvent) orgExt;
			if(msg.isRefreshUI()){
				//清除数据库记录
				Log.e(TAG, "operator: " + operatorEvent.getOperatorJid() +", myself: " + mConnection.getUser());
				// Whoever the operator is, the current user's own membership and the whole
				// tenement are removed locally, then clients get onExitTenement.
				DepartOrganization.removeUserFromTenement(mService, operatorEvent.getTenementId(), StringUtils.parseBareAddress(mConnection.getUser()));
				DepartOrganization.removeTenement(mService, operatorEvent.getTenementId());
				//通知UI
				refreshUIOnExitTenementEvent();
			}
		} else if (orgExt instanceof TenementBasicEvent) {
			TenementBasicEvent basicEvent = (TenementBasicEvent) orgExt;
			if (msg.isRefreshUI()) {
				// Ignored when the operator is empty or equals this connection's full JID.
				if (TextUtils.isEmpty(basicEvent.getOperatorJid()) || basicEvent.getOperatorJid().equals(mConnection.getUser())) {
					return;
				}

				// 当前用户是否为管理员
				List<String> admins = TenementDao.getInstance(mService).getAdminList(basicEvent.getTenementId());
				// onDeleteTenement is broadcast only when the current user's bare JID is in the
				// admin list or equals the super admin; the admin data is read before
				// removeTenement runs, and removal happens for non-admins too.
				String superadmin = TenementDao.getInstance(mService).getSuperAdmin(basicEvent.getTenementId());
				if (admins.contains(StringUtils.parseBareAddress(mConnection.getUser())) || superadmin.equals(StringUtils.parseBareAddress(mConnection.getUser()))) {
					refreshUIOnDeleteTenement(basicEvent.getTenementId());
				}

				DepartOrganization.removeTenement(mService, basicEvent.getTenementId());
			}
		} else if (orgExt instanceof UserVersionExtension) {
			// Asks the vcard manager to reload the vCard of the JID carried by the extension; any
			// exception, including a failed cast, is logged and swallowed.
			UserVersionExtension versionExtension = (UserVersionExtension) orgExt;

			try {
				((CoreService)mService).vcardManager.getVcards(new JeMap(versionExtension.getJid()), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores when the last organization notification arrived. A delayed message keeps its own
	 * stamp; otherwise local time is shifted by the connection's time offset, e.g. local 1,000,000
	 * ms with offset 2,500 ms stores 1,002,500 ms.
	 */
	void handleOrgMsgTimeStamp(Message msg) {
		// Save the timestamp locally
		Date date = msg.getStamp();
		if (date == null) {
			// No stamp, use server time
			long serverTime = new Date().getTime() + mConnection.getTimeOffset();
			date = new Date(serverTime);
		}

		PreferenceStore.saveLastRevNotificationStamp(mService, date);
	}

	/**
	 * 邀请用户加入组织
	 */
	@Override
	public void inviteMembers(String tenementId, List<String> users) {
		// Waits up to 15 seconds for the reply. Only a RESULT reply queues the background reload,
		// passing the user list from the reply; a timeout or error returns silently with no
		// broadcast.
		final TenementInviteIQ request = new TenementInviteIQ(mService);
		request.setTenementId(tenementId);
		request.setUsers(users);
		request.setDomain(mConnection.getServiceName());
		request.setType(Type.SET);
		request.setTo("jeorganization." + mConnection.getServiceName());

		IQ iq = ChatHelper.sendIqSyncWithTimeout(mConnection, request, Type.SET, 15000L);
		if (null != iq && iq.getType() == IQ.Type.RESULT) {
			List<String> addedUsers = ((TenementInviteIQ) iq).getUsers();
			updateOrgTask(tenementId, addedUsers);
		}
	}

	/**
	 * 接受用户加入组织的邀请
	 *
	 * @param adminJid 邀请者jid
	 * @param tenementId 组织id
	 */
	@Override
	public void acceptOrgInvite(String adminJid, String tenementId) throws RemoteException {
		// Waits up to 5 seconds. Only an ERROR reply is acted on, reported through
		// onRefuseOrgInviteFailed with the error message, or an empty string when the reply has no
		// error element; a RESULT or a timeout broadcasts nothing from this method.
		final AcceptInviteIQ request = new AcceptInviteIQ();
		request.setAdminJid(adminJid);
		request.setTenementId(tenementId);
		request.setType(Type.SET);
		request.setTo("jeorganization." + mConnection.getServiceName());

		IQ iq = ChatHelper.sendIqSyncWithTimeout(mConnection, request, Type.SET,
				5000L);
		if (null != iq && iq.getType() == IQ.Type.ERROR) {
			int N = mNewOrgListener.beginBroadcast();
			XMPPError error = iq.getError();
			String errInfo = error == null ? "" : error.getMessage();
			for (int i = 0; i < N; i++) {
				INewOrgListener listener = mNewOrgListener.getBroadcastItem(i);
				try {
					listener.onRefuseOrgInviteFailed(errInfo);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mNewOrgListener.finishBroadcast();
		}
	}


	/**
	 * 拒绝用户加入进组织的邀请
	 *
	 * @param adminId  邀请者jid
	 * @param tenementId  组织id
	 */
	@Override
	public void refuseOrgInvite(String adminId, String tenementId) throws RemoteException {
		// Same pattern as acceptOrgInvite: a 5-second wait, and only an ERROR reply produces a
		// broadcast, carrying the error message or an empty string.
		final RefuseInviteIQ request = new RefuseInviteIQ();
		request.setAdminId(adminId);
		request.setTenementId(tenementId);
		request.setType(Type.SET);
		request.setTo("jeorganization." + mConnection.getServiceName());

		IQ iq = ChatHelper.sendIqSyncWithTimeout(mConnection, request, IQ.Type.SET,
				5000L);

		if (null != iq && iq.getType() == IQ.Type.ERROR) {
			int N = mNewOrgListener.beginBroadcast();
			XMPPError error = iq.getError();
			String errInfo = error == null ? "" :	error.getMessage();
			for (int i = 0; i < N; i++) {
				INewOrgListener listener = mNewOrgListener.getBroadcastItem(i);
				try {
					listener.onRefuseOrgInviteFailed(errInfo);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mNewOrgListener.finishBroadcast();
		}
	}

	/**
	 * 创建组织
	 */
	@Override
	public void createTenement(String tenementName) throws RemoteException {
		// The two branches cover every reply: a non-null reply that is not ERROR counts as
		// success, while a timeout (null) or ERROR counts as failure, so a call that returns
		// normally ends in either the onCreateTenement or the onCreateFailure broadcast.
		CreateTenementIQ createTenementRequest = new CreateTenementIQ(tenementName);
		createTenementRequest.setType(IQ.Type.SET);
		createTenementRequest.setTo("jeorganization." + mConnection.getServiceName());

		Log.d(TAG,"send createTenement Message to Server");

		IQ iq = ChatHelper.sendIqSyncWithTimeout(mConnection, createTenementRequest, Type.SET,
				5000L);
		if(null != iq && iq.getType() != IQ.Type.ERROR){
			Log.d(TAG,"get createTenement response from server");

			// The success path relies on the reply being a CreateTenementIQ carrying the new
			// tenement; its ID drives both the background reload and the broadcast.
			CreateTenementIQ iq2 = (CreateTenementIQ) iq;
			updateOrgTask(iq2.getTenement().getTid(), null);
			int N = mNewOrgListener.beginBroadcast();

			for (int i = 0; i < N; i++) {
				INewOrgListener listener = mNewOrgListener.getBroadcastItem(i);
				try {
					listener.onCreateTenement(iq2.getTenement().getTid(), iq2.getTenement().getName());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mNewOrgListener.finishBroadcast();
		}else if(null == iq || iq.getType()== IQ.Type.ERROR){
			Log.e(TAG,"get createTenement response from server, but type is ERROR");

			int N = mNewOrgListener.beginBroadcast();

			for (int i = 0; i < N; i++) {
				INewOrgListener listener = mNewOrgListener.getBroadcastItem(i);
				try {
					listener.onCreateFailure();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mNewOrgListener.finishBroadcast();
		}
	}

	/**
	 * 删除组织
	 *
	 * @param tid 组织id
	 */
	@Override
	public void deleteTenement(String tid) throws RemoteException {
		// Waits up to 15 seconds. RESULT notifies clients, then removes the user's membership and
		// the tenement locally; ERROR with an error element reports its condition; a timeout
		// reports an empty condition. An ERROR without an error element, or any other reply type,
		// broadcasts nothing.
		DeleteTenementIQ deleteTenementIQ = new DeleteTenementIQ(tid);
		deleteTenementIQ.setType(IQ.Type.SET);
		deleteTenementIQ.setTo("jeorganization." + mConnection.getServiceName());

		Log.d(TAG,"send deleteTenement Message to Server");

		IQ iq = ChatHelper.sendIqSyncWithTimeout(mConnection, deleteTenementIQ, IQ.Type.SET,
				15000L);

		if(null != iq){

			if (iq.getType() == IQ.Type.RESULT) {
				// Broadcast before the local removal, while the tenement rows still exist.
				refreshUIOnDeleteTenement(tid);
				DepartOrganization.removeUserFromTenement(mService, tid, StringUtils.parseBareAddress(mConnection.getUser()));
				DepartOrganization.removeTenement(mService, tid);
			} else if(iq.getType() == IQ.Type.ERROR) {
				XMPPError error = iq.getError();
				if(null != error){
					int N = mNewOrgListener.beginBroadcast();
					for (int i = 0; i < N; i++) {
						INewOrgListener listener = mNewOrgListener.getBroadcastItem(i);
						try {
							listener.onDeleteTenementFailure(error.getCondition());
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					mNewOrgListener.finishBroadcast();
				}
			}
		} else {
			int N = mNewOrgListener.beginBroadcast();
			for (int i = 0; i < N; i++) {
				INewOrgListener listener = mNewOrgListener.getBroadcastItem(i);
				try {
					listener.onDeleteTenementFailure("");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mNewOrgListener.finishBroadcast();
		}
	}

	/**
	 * 当前用户主动退出组织
	 */
	@Override
	public void exitTenement(final String tid) throws RemoteException {
		// Mirrors deleteTenement, but success clears the local records before notifying clients
		// with onExitTenement, and failures go to onExitTenementFailure with the error condition,
		// or an empty string on timeout.
		final ExitTenementIQ exitTenementIQ = new ExitTenementIQ(tid);
		exitTenementIQ.setType(IQ.Type.SET);
		exitTenementIQ.setTo("jeorganization." + mConnection.getServiceName());

		Log.d(TAG,"send exitTenement Request to Server");

		IQ iq = ChatHelper.sendIqSyncWithTimeout(mConnection, exitTenementIQ, IQ.Type.SET,
				15000L);
		if(null != iq){
			if(iq.getType()== IQ.Type.RESULT){
				//清除数据库记录
				DepartOrganization.removeUserFromTenement(mService, tid, StringUtils.parseBareAddress(mConnection.getUser()));
				DepartOrganization.removeTenement(mService, tid);
				//通知UI
				refreshUIOnExitTenementEvent();
			} else if(iq.getType() == IQ.Type.ERROR){
				XMPPError error = iq.getError();
				if(null != error){
					int N = mNewOrgListener.beginBroadcast();
					for (int i = 0; i < N; i++) {
						INewOrgListener listener = mNewOrgListener.getBroadcastItem(i);
						try {
							listener.onExitTenementFailure(error.getCondition());
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					mNewOrgListener.finishBroadcast();
				}
			}
		}else{
			int N = mNewOrgListener.beginBroadcast();
			for (int i = 0; i < N; i++) {
				INewOrgListener listener = mNewOrgListener.getBroadcastItem(i);
				try {
					listener.onExitTenementFailure("");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mNewOrgListener.finishBroadcast();
		}
	}

	/**
	 * 检查某个tentementId是否更新，如果tentementId为空，检查是否有任何组织更新
	 */
	@Override
	public boolean checkOrgVersion(String tentementId) {
		// An empty or null ID asks whether any tenement carries the newer flag; otherwise only the
		// given one is checked.
		if (TextUtils.isEmpty(tentementId)) {
			return TenementDao.getInstance(mService).hasAnyNewer();
		} else {
			return TenementDao.getInstance(mService).hasNewer(tentementId);
		}
	}

	/**
	 * 更新组织
	 * @return 1 更新成功，0 没有可更新的版本，-1 更新失败
	 */
	@Override
	public int updateOrganization(String tenementId, int mode) {
		JeLog.d(ORGANALY_TAG, ">>> updateOrganization called");
		// Runs on the calling thread in three steps. The sentinel URL no_available_version returns
		// 0; a download or decode failure returns -1; a successful decode syncs the database and
		// returns 1.
		int retVal = 1;

		long startTime = System.currentTimeMillis();

		// 1. 取得下载jason文件的URL
		String downloadUrl = requireOrgDownLoadUrl(tenementId, mode);

		if (!TextUtils.isEmpty(downloadUrl)) {
			if (downloadUrl.equals("no_available_version")) {
				retVal = 0;
			} else {
				// 2. 根据URL下载并解压jason文件
				String localFilePath = downloadOrgFile(downloadUrl);

				// 3. 根据jason文件更新组织
				if (!TextUtils.isEmpty(localFilePath) && parseJsonFile(localFilePath)) {
					// DataBaseSync also broadcasts onOrgUpdated, so clients hear of the update
					// only after the sync.
					DataBaseSync();
				} else {
					retVal = -1;
				}
			}
		}

		long exhaustTime = System.currentTimeMillis() - startTime;
		JeLog.d(ORGANALY_TAG, "<<< updateOrganization, total time exhaust: "
				+ exhaustTime + "ms");

		// Delete temp files, keep only the most recent files.
		deleteOrgTempFiles(StoragePaths.orgTempDir, 5);
		// Both cleanups run on TaskExecutor, so retVal is returned without waiting for any file to
		// be deleted.
		deleteOrgTempFiles(StoragePaths.upgradeDir, 3);

		return retVal;
	}

	/**
	 * Keeps the numKept most recently modified entries of a directory and deletes the rest in the
	 * background. The TreeMap orders files by lastModified ascending, so the oldest come first:
	 * with 7 files and numKept 5, indices 0 and 1 are deleted. Files sharing a modification time
	 * share a key, so only the last one listed stays in the map; the others are neither counted
	 * nor deleted.
	 */
	private void deleteOrgTempFiles(final String path, final int numKept) {
		final File dir = new File(path);
		// A missing path or a plain file is left alone.
		if (!dir.exists() || !dir.isDirectory())
			return;

		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Map<Long, File> sortedFileMap = new TreeMap<Long, File>();

				for (File file : dir.listFiles()) {
					sortedFileMap.put(file.lastModified(), file);
				}

				List<File> files = new ArrayList<File>(sortedFileMap.values());

				// When the directory holds numKept files or fewer, the bound is zero or negative
				// and nothing is deleted.
				for (int i = 0; i < files.size() - numKept; ++i) {
					files.get(i).delete();
				}
			}
		});
	}

	/**
	 * 向服务器请求jason文件的下载地址
	 * @return 下载地址
	 */
	@Override
	public String requireOrgDownLoadUrl(String tentementId, int mode) {

		// Returns the URL string from the reply, the sentinel no_available_version when there is
		// nothing to request, or an empty string when the request fails.
		DownloadOrgIQ downloadOrgIQ = new DownloadOrgIQ();
		// 本地没有部门时请求全部，否则只请求可更新的部门
		if (DepartmentDao.getInstance(mService).countDepartments() == 0) {
			downloadOrgIQ.setExportType("all");
		} else {
			downloadOrgIQ.setExportType("custom");
			List<String> renewableDepartMentIDs = null;
			// Mode 1, the one updateOrg uses, limits the request to the tenement's active group
			// IDs; any other mode asks for all of its group IDs.
			if (mode == 1) {
				renewableDepartMentIDs = DepartmentDao2.getInstance(mService).getActiveGroupIds(tentementId);
			} else {
				renewableDepartMentIDs = DepartmentDao2.getInstance(mService).getGroupIds(tentementId);
			}
			JeLog.d(TAG, "Renewable departments SIZE: " + renewableDepartMentIDs.size());
			// An empty list returns here without contacting the server, and updateOrganization
			// maps the sentinel to 0.
			if (null == renewableDepartMentIDs || renewableDepartMentIDs.isEmpty()) {
				return "no_available_version";
			}
			downloadOrgIQ.setDepartments(renewableDepartMentIDs);
		}

		downloadOrgIQ.setGzip(true);
		downloadOrgIQ.setTo("jeorganization." + mConnection.getServiceName());
		downloadOrgIQ.setType(IQ.Type.GET);
		long startTime = System.currentTimeMillis();

		// sendIqWithRetry is given 3 and 20000 ms; a non-null reply that is not a DownloadOrgIQ is
		// treated like no reply.
		IQ iq = ChatHelper.sendIqWithRetry(mConnection, downloadOrgIQ, IQ.Type.GET,
				3, 20000);
		if (null != iq && (iq instanceof DownloadOrgIQ)) {
			long exhaustTime = System.currentTimeMillis() - startTime;
			JeLog.d(ORGANALY_TAG, "get Download URL success, time exhaust: "
					+ exhaustTime + "ms");

			// The reply's getDepartmentId value is returned as the download URL.
			return ((DownloadOrgIQ) iq).getDepartmentId();
		} else {
			long exhaustTime = System.currentTimeMillis() - startTime;
			JeLog.e(ORGANALY_TAG, "get Download URL failed, time exhaust: "
					+ exhaustTime + "ms");
			return "";
		}
	}

	/**
	 * 根据下载URL下载并解压jason文件
	 *
	 * @param downloadUrl
	 *            下载URL
	 */
	@Override
	public String downloadOrgFile(String downloadUrl) {
		// Builds a local path and returns it only when DepartOrganization.downloadOrgFile returns
		// 1; any other result gives an empty string, which updateOrganization treats as failure.
		// The download uses the URL after serverAddr.replaceUrlDomain, while the file name part is
		// taken from the original URL.
		String fileName = ChatHelper.extractHost(downloadUrl);

		String actualUrl = JeApplication.serverAddr.replaceUrlDomain(downloadUrl);
		JeLog.d(TAG, "downloadUrl in ext: " + downloadUrl + ", actual downloadUrl: " + actualUrl);

		// Created on first use under external storage.
		final File path = new File(Environment.getExternalStorageDirectory(), "xyjt/org_temp");
		if (!path.exists())
			path.mkdirs();

		// The yyyyMMdd_HHmmss prefix keeps files from separate downloads of the same URL apart,
		// unless two start within the same second.
		String localFileName = dateFormat.format(new Date()) + "-" + fileName;
		final String localFilePath = path + File.separator + localFileName;

		JeLog.d(TAG, "start to download&compress org json to sdcard, local file name: " + localFileName);

		return (1 == DepartOrganization.downloadOrgFile(mService, actualUrl, localFilePath)) ? localFilePath : "";
	}

	/**
	 * 根据jason文件需要更新组织
	 *
	 * @param localFilePath
	 *            下载的jason文件的本地路径
	 */
	@Override
	public boolean parseJsonFile(String localFilePath) {
		// Success is only a return value of 3 from decodeContactFile; every other value is
		// reported as false.
		return (3 == DepartOrganization.decodeContactFile(mService, localFilePath));
	}

	/**
	 * 同步组织中的的信息
	 */
	@Override
	public void DataBaseSync() {
		// Syncs first, then broadcasts onOrgUpdated, so clients reading the tables after the
		// callback see the synced data.
		DepartOrganization.dataBaseSync(mService);
		//通知UI数据已更新
		int N = mNewOrgListener.beginBroadcast();
		for (int i = 0; i < N; i++) {
			INewOrgListener listener = mNewOrgListener.getBroadcastItem(i);
			try {
				listener.onOrgUpdated();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mNewOrgListener.finishBroadcast();
	}

	/**
	 * Synchronized on this manager, so concurrent updateOrgTask runs execute one at a time, and
	 * the synchronized notifyOrgUpdated and refreshUI methods wait while an update runs. Uses mode
	 * 1. Result 1 clears the newer flag and returns true; 0 returns true and leaves the flag; -1
	 * or any other value returns false and leaves the flag.
	 */
	@Override
	public synchronized boolean updateOrg(String tenementId) {
		JeLog.v(TAG, "orgUpdate");
		boolean isUpdateSuc = true;
		long startTime = System.currentTimeMillis();
		int retVal = updateOrganization(tenementId, 1);
		switch (retVal) {
			case 0:
				break;
			case 1:
				TenementDao.getInstance(mService).setHasNewer(tenementId, false);
				long exhastTime = System.currentTimeMillis() - startTime;
				Log.d(TAG, "updateOrg, time exhaust: " + exhastTime);
				break;
			case -1:
				isUpdateSuc = false;
				break;
			default:
				isUpdateSuc = false;
				break;
		}
		return isUpdateSuc;
	}

	/**
	 * Reports an update without a status change by passing active as both old and new status.
	 */
	@Override
	public void notifyOrgUpdated(String tid) {
		notifyOrgUpdated(tid, "active", "active");
	}

	/**
	 * A RemoteException from one listener is logged and the loop moves on to the next listener.
	 */
	private synchronized void notifyOrgUpdated(String tid, String oldStatus, String newStatus) {
		JeLog.v(TAG, "tid: " + tid + ", oldStatus: " + oldStatus + ", newStatus: " + newStatus);
		int N = mNewOrgListener.beginBroadcast();
		for (int i = 0; i < N; i++) {
			INewOrgListener listener = mNewOrgListener.getBroadcastItem(i);
			if (listener != null) {
				try {
					listener.onUpdateTenement(tid, oldStatus, newStatus);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		mNewOrgListener.finishBroadcast();
	}

	/**
	 * Blocking request, given 3 and 20000 ms for retry. A timeout or ERROR yields
	 * Collections.emptyList(), which is immutable, so callers must copy it before adding;
	 * otherwise the reply is cast to GetFullDepartmentIQ and its list returned.
	 */
	@Override
	public List<String> getFullDepartment(String tenementId, String userJid) {
		GetFullDepartmentIQ request = new GetFullDepartmentIQ(tenementId, userJid);
		request.setTo("jeorganization." + mConnection.getServiceName());
		request.setType(IQ.Type.GET);

		IQ iq = ChatHelper.sendIqWithRetry(mConnection, request, IQ.Type.GET,
				3, 20000);
		if (null == iq || iq.getType() == IQ.Type.ERROR) {
			return Collections.emptyList();
		}

		return ((GetFullDepartmentIQ) iq).getDepartments();
	}

	/**
	 * Unlike most broadcast loops here, the try wraps the whole loop: a RemoteException from one
	 * listener stops delivery to the remaining ones. finally guarantees finishBroadcast, so the
	 * next beginBroadcast does not throw IllegalStateException.
	 */
	public synchronized void refreshUIOnDeleteTenement(String tid) {
		try {
			int N = mNewOrgListener.beginBroadcast();
			for (int i = 0; i < N; i++) {
				INewOrgListener listener = mNewOrgListener.getBroadcastItem(i);
				listener.onDeleteTenement(tid);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} finally {
			mNewOrgListener.finishBroadcast();
		}
	}

	/**
	 * Same structure as refreshUIOnDeleteTenement, sending onUserExitTenement with the tenement
	 * and user IDs.
	 */
	private synchronized void refreshUIOnUserExitTenementEvent(String tid, String userId) {
		try {
			int N = mNewOrgListener.beginBroadcast();
			for (int i = 0; i < N; i++) {
				INewOrgListener listener = mNewOrgListener.getBroadcastItem(i);
				listener.onUserExitTenement(tid, userId);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} finally {
			mNewOrgListener.finishBroadcast();
		}
	}

	/**
	 * Same structure, sending onExitTenement; used after the current user's own exit and after
	 * removal by an operator.
	 */
	private synchronized void refreshUIOnExitTenementEvent() {
		try {
			int N = mNewOrgListener.beginBroadcast();
			for (int i = 0; i < N; i++) {
				INewOrgListener listener = mNewOrgListener.getBroadcastItem(i);
				listener.onExitTenement();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} finally {
			mNewOrgListener.finishBroadcast();
		}
	}

	/**
	 * Returns at once; the update's outcome reaches clients only through the onOrgUpdated
	 * broadcast in DataBaseSync, and a failed update produces no callback.
	 */
	private void updateOrgTask(final String tid, List<String> users) {
		Log.d(TAG, "updateOrgTask " + tid);
		// This runs on TaskExecutor, and the caller does not wait for the update. getTenement
		// first lists the team's departments in OrgUpdateList, which updateOrg downloads.
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				((CoreService) mService).xmppConnectionAdapter.getTenement(Tenement.TYPE_NOT_LOAD_DB);
				// Because updateOrg is synchronized, several queued tasks for different tenements
				// run their updates one after another rather than in parallel.
				updateOrg(tid);
			}
		});
	}
}
