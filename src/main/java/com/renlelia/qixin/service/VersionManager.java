/*
 * Checks the server for the current client version and forwards version pushes to remote
 * listeners. checkVersion is a blocking request that returns a Version or null. Pushes come
 * through the packet listener set up in the constructor, which builds a Version and broadcasts it
 * through fireVersionListeners to every IVersionListener added with addVersionListener.
 */
package com.renlelia.qixin.service;

import android.content.Context;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.renlelia.qixin.protocol.VersionQueryIQ;
import com.renlelia.qixin.protocol.VersionUpdateExtension;
import com.renlelia.qixin.service.aidl.IVersionListener;
import com.renlelia.qixin.service.aidl.IVersionManager;
import com.renlelia.qixin.utils.ChatHelper;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 版本管理: asks the server for the current client version and passes the server's version
 * update pushes (jeEvent in the version namespace) to the listeners.
 */
public class VersionManager extends IVersionManager.Stub {

	private static final String TAG = VersionManager.class.getSimpleName();
	/**
	 * Used by both the filter and the listener, so the two look up the same extension.
	 */
	static final String VERSION_NAMESPACE = "http://ejiahe.com/eim/version";

	private Context mService;
	private XMPPConnection mConnection;
	/**
	 * RemoteCallbackList drops listeners whose process has died, so a dead client is not called.
	 */
	private final RemoteCallbackList<IVersionListener> mVersionListeners = new RemoteCallbackList<IVersionListener>();

	public VersionManager(Context service, XMPPConnection connection) {
		mService = service;
		mConnection = connection;
		mConnection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				PacketExtension ext = packet.getExtension("jeEvent", VERSION_NAMESPACE);
				// The filter passes any jeEvent extension in this namespace; only a
				// VersionUpdateExtension is forwarded, and other kinds are dropped here.
				if (ext instanceof VersionUpdateExtension) {
					VersionUpdateExtension update = (VersionUpdateExtension) ext;
					fireVersionListeners(new Version(update.getVersion(), update.getDownloadUrl(),
							update.getUpdateType(), update.getUpdateItems()));
				}
			}
		}, new PacketFilter() {
			@Override
			public boolean accept(Packet packet) {
				return packet instanceof Message && packet.getExtension("jeEvent", VERSION_NAMESPACE) != null;
			}
		});
	}

	/**
	 * Queries the version service synchronously (10 s). Null when there is no answer or an error.
	 * An empty update type is reported as "default".
	 */
	@Override
	public Version checkVersion() {
		// Without an authenticated connection no request is sent and the result is null.
		if (mConnection == null || !mConnection.isAuthenticated()) {
			return null;
		}
		VersionQueryIQ request = new VersionQueryIQ();
		request.setTo("jeversion." + mConnection.getServiceName());
		// Blocks the calling thread for up to 10000 ms waiting for the answer.
		IQ iq = ChatHelper.sendIqSyncWithTimeout(mConnection, request, IQ.Type.GET, 10000);
		// A timeout or a reply of another class fails the instanceof test, so both return null, as
		// does an error reply.
		if (!(iq instanceof VersionQueryIQ) || iq.getType() == IQ.Type.ERROR) {
			JeLog.d(TAG, "checkVersion: no answer");
			return null;
		}
		VersionQueryIQ result = (VersionQueryIQ) iq;
		String type = result.getDescription();
		// For example, an empty or null description yields type "default"; any other text is
		// passed through as it stands.
		if (type == null || type.length() == 0) {
			type = "default";
		}
		return new Version(result.getVersion(), result.getUrl(), type, result.getFeatures());
	}

	@Override
	public void addVersionListener(IVersionListener listener) {
		if (listener != null) {
			mVersionListeners.register(listener);
		}
	}

	@Override
	public void removeListener(IVersionListener listener) {
		if (listener != null) {
			mVersionListeners.unregister(listener);
		}
	}

	/**
	 * Synchronized because RemoteCallbackList allows only one broadcast at a time; a second
	 * beginBroadcast before finishBroadcast throws IllegalStateException.
	 */
	synchronized void fireVersionListeners(Version version) {
		int n = mVersionListeners.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				mVersionListeners.getBroadcastItem(i).onVersionUpdate(version);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Must run after every beginBroadcast, or the next broadcast fails.
		mVersionListeners.finishBroadcast();
	}
}
