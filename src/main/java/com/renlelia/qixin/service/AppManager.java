/*
 * Keeps the user's application list both in memory and in the AppAgentDao table, and tells
 * registered listeners about each change. getAllAppInfos replaces the list with the answer to a
 * synchronous IQ sent to the jeapp service. A packet listener set up in the constructor passes
 * each message that carries a jeEvent extension in je:eim:app to handleAppEvent. That method adds,
 * replaces or removes agents, updates notice state, or just asks listeners to reload. The
 * in-memory list is synchronized, and compound steps over it lock it explicitly.
 */
package com.renlelia.qixin.service;

import android.content.Context;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.renlelia.qixin.protocol.AppAgentListEvent;
import com.renlelia.qixin.protocol.AppAgentListExtension;
import com.renlelia.qixin.protocol.CreateAppEvent;
import com.renlelia.qixin.protocol.GetAllAppInfosIQ;
import com.renlelia.qixin.protocol.ReadAppsIQ;
import com.renlelia.qixin.protocol.UpdateNoticeEvent;
import com.renlelia.qixin.protocol.AppNotice;
import com.renlelia.qixin.providers.AppAgentDao;
import com.renlelia.qixin.service.aidl.IAppManager;
import com.renlelia.qixin.service.aidl.IAppUpdateListener;
import com.renlelia.qixin.utils.ChatHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 应用管理: the application list of the user's tenements (je:eim:app). getAllAppInfos fetches the
 * whole list; the server's app events (create, update, delete, notices) change the kept list, and
 * every change is told to the app update listeners.
 */
public class AppManager extends IAppManager.Stub {

	private static final String TAG = AppManager.class.getSimpleName();
	static final String APP_NAMESPACE = "je:eim:app";

	private Context mService;
	private XMPPConnection mConnection;
	/**
	 * Single calls on this synchronized wrapper are atomic, but iteration and clear-then-refill
	 * must hold its lock, as the methods here do.
	 */
	private final List<AppAgent> mAgents = Collections.synchronizedList(new ArrayList<AppAgent>());
	/**
	 * RemoteCallbackList drops listeners whose process dies, so clients in other processes are not
	 * called after they are gone.
	 */
	private final RemoteCallbackList<IAppUpdateListener> mAppUpdateListeners = new RemoteCallbackList<IAppUpdateListener>();

	public AppManager(Context service, XMPPConnection connection) {
		mService = service;
		mConnection = connection;
		// Registered at construction, so app events arrive as soon as the manager exists. The
		// filter admits only messages that carry the app jeEvent extension.
		mConnection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				handleAppEvent(packet.getExtension("jeEvent", APP_NAMESPACE));
			}
		}, new PacketFilter() {
			@Override
			public boolean accept(Packet packet) {
				return packet instanceof Message && packet.getExtension("jeEvent", APP_NAMESPACE) != null;
			}
		});
	}

	/**
	 * Fetches every app of the user's tenements (10 s) and replaces the kept list. An error or no
	 * answer keeps the old list.
	 */
	public List<AppAgent> getAllAppInfos() throws RemoteException {
		GetAllAppInfosIQ request = new GetAllAppInfosIQ();
		// The app service address is built from the server's domain: for example, the service name
		// "example.com" gives "jeapp.example.com".
		request.setTo("jeapp." + mConnection.getServiceName());
		IQ iq = ChatHelper.sendIqSyncWithTimeout(mConnection, request, IQ.Type.GET, 10000);
		if (iq instanceof GetAllAppInfosIQ && iq.getType() != IQ.Type.ERROR) {
			// Clearing and refilling under the list lock keeps other threads from seeing a
			// half-filled list.
			synchronized (mAgents) {
				mAgents.clear();
				mAgents.addAll(((GetAllAppInfosIQ) iq).getAgents());
			}
			// the Apps tab and the "+" menu read the apps table
			AppAgentDao.getInstance(mService).replaceAll(((GetAllAppInfosIQ) iq).getAgents());
			fireAppListUpdate();
		} else {
			JeLog.d(TAG, "getAllAppInfos: no answer");
		}
		// Returns a copy, so later events that change mAgents do not alter the caller's list. When
		// the request fails, this is the previous list.
		return new ArrayList<AppAgent>(mAgents);
	}

	/** Tells the server the user opened the app (readApps), so its next list no longer marks it new. */
	@Override
	public void readApp(String appId) {
		ReadAppsIQ request = new ReadAppsIQ();
		request.setTo("jeapp." + mConnection.getServiceName());
		// Sent without waiting for a reply, so a server error is not seen here.
		request.setType(IQ.Type.SET);
		request.addAppId(appId);
		mConnection.sendPacket(request);
	}

	final void handleAppEvent(PacketExtension ext) {
		if (ext instanceof CreateAppEvent) {
			mAgents.addAll(((CreateAppEvent) ext).getAppAgents());
			for (AppAgent agent : ((CreateAppEvent) ext).getAppAgents()) {
				AppAgentDao.getInstance(mService).insert(agent);
			}
			fireAppListUpdate();
		} else if (ext instanceof AppAgentListExtension) {
			// updated apps replace the kept ones with the same id
			for (AppAgent agent : ((AppAgentListExtension) ext).getAgents()) {
				// Removing by id before adding keeps one entry per app id; an app not yet kept is
				// simply added.
				removeAgent(agent.getAppId());
				mAgents.add(agent);
				AppAgentDao.getInstance(mService).insert(agent);
			}
			fireAppListUpdate();
		} else if (ext instanceof AppAgentListEvent) {
			// Apps named in this event are removed by id from both the list and the table.
			for (AppAgent agent : ((AppAgentListEvent) ext).getAppAgents()) {
				removeAgent(agent.getAppId());
				AppAgentDao.getInstance(mService).deleteByAgentId(agent.getAppId());
			}
			fireAppListUpdate();
		} else if (ext instanceof UpdateNoticeEvent) {
			for (AppNotice notice : ((UpdateNoticeEvent) ext).getNotices()) {
				synchronized (mAgents) {
					// Iterating the synchronized list requires its lock. Every kept agent whose
					// app id matches the notice gets the notify flag and label, and its row is
					// rewritten.
					for (AppAgent agent : mAgents) {
						if (agent.getAppId() != null && agent.getAppId().equals(notice.getAppId())) {
							agent.setIsNotify(notice.isNotify());
							agent.setMsgCount(notice.getLabel());
							AppAgentDao.getInstance(mService).insert(agent);
						}
					}
				}
				// Listeners hear about each notice, even when no kept agent matches its app id.
				fireAppNewStateChange(notice.getAppId());
			}
		} else if (ext != null) {
			// new-state lists and other app events only ask the screens to reload
			fireAppListUpdate();
		}
	}

	private void removeAgent(String appId) {
		synchronized (mAgents) {
			// Walks backwards so that removing index i does not shift the entries still to be
			// checked; every match is removed, not only the first.
			for (int i = mAgents.size() - 1; i >= 0; i--) {
				String id = mAgents.get(i).getAppId();
				if (id != null && id.equals(appId)) {
					mAgents.remove(i);
				}
			}
		}
	}

	@Override
	public void addAppUpdateListener(IAppUpdateListener listener) {
		if (listener != null) {
			mAppUpdateListeners.register(listener);
		}
	}

	public void removeAppUpdateListener(IAppUpdateListener listener) {
		if (listener != null) {
			mAppUpdateListeners.unregister(listener);
		}
	}

	/**
	 * beginBroadcast and finishBroadcast must pair and may not nest, so both fire methods are
	 * synchronized on the manager. A listener that throws RemoteException is logged, and the
	 * remaining listeners are still called.
	 */
	synchronized void fireAppListUpdate() {
		int n = mAppUpdateListeners.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				mAppUpdateListeners.getBroadcastItem(i).onAppListUpdate();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mAppUpdateListeners.finishBroadcast();
	}

	/**
	 * Uses the same broadcast pattern as fireAppListUpdate and carries the id of the app whose new
	 * state changed.
	 */
	synchronized void fireAppNewStateChange(String appId) {
		int n = mAppUpdateListeners.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				mAppUpdateListeners.getBroadcastItem(i).onAppNewStateChange(appId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mAppUpdateListeners.finishBroadcast();
	}
}
