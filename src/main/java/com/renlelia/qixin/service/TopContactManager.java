/*
 * Keeps the local store of pinned contacts in step with the server over an XMPP connection and
 * notifies remote listeners of changes. The constructor subscribes to server push messages, which
 * add or remove JIDs in RecentContactDao and in the per-JID preference flags. loadTopContacts
 * first asks the server for a version string. It downloads the full list only when that version
 * differs from the stored one or cannot be compared. addTopContacts and deleteTopContacts send a
 * SET request and, on success, overwrite the stored version with the current time. That forces the
 * next load to refetch, and the methods then broadcast onTopContactChanged.
 */
package com.renlelia.qixin.service;

import android.content.Context;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.renlelia.qixin.protocol.AddTopContactsIQ;
import com.renlelia.qixin.protocol.ContactEventExtension;
import com.renlelia.qixin.protocol.DeleteTopContactsIQ;
import com.renlelia.qixin.protocol.QueryTopContactIQ;
import com.renlelia.qixin.protocol.QueryVersionIQ;
import com.renlelia.qixin.protocol.TopContactEventExtension;
import com.renlelia.qixin.providers.RecentContactDao;
import com.renlelia.qixin.service.aidl.ITopContactManager;
import com.renlelia.qixin.service.aidl.ITopContactsListener;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;

public class TopContactManager extends ITopContactManager.Stub{

	private static final String TAG = TopContactManager.class.getSimpleName();

	private Context mService;
	private XMPPConnection mConnection;

	public TopContactManager(Context mService, XMPPConnection mConnection) {
		this.mService = mService;
		this.mConnection = mConnection;

		// Listen for TopContact Change
		PacketFilter filter = new PacketFilter() {
			// Passes only normal-type messages that carry the jeEvent extension in the topContact
			// namespace; chat, group and other messages are ignored.
			public boolean accept(Packet packet) {
				if (packet instanceof Message) {
					Message message = (Message) packet;
					if (message.getType() == Message.Type.normal) {
						if (null != message.getExtension("jeEvent", "http://ejiahe.com/eim/topContact")) {
							return true;
						}
					}
				}
				return false;
			}
		};
		// The cast to Message holds because the filter accepts nothing else.
		this.mConnection.addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				Message message = (Message) packet;
				handleTopContactMessage(message);
			}
		}, filter);

	}

	/**
	 * Holds remote listeners and drops those whose process has died.
	 */
	private final RemoteCallbackList<ITopContactsListener> mTopContactListeners = new RemoteCallbackList<ITopContactsListener>();

	public void addTopContactListener(ITopContactsListener listener) {
		if (listener != null) {
			mTopContactListeners.register(listener);
		}
	}

	public void removeTopContactListener(ITopContactsListener listener) {
		if (listener != null) {
			mTopContactListeners.unregister(listener);
		}
	}

	/**
	 * A TopContactEventExtension adds each listed JID, and a ContactEventExtension removes them.
	 * Either case stamps the version with the current time, so a later loadTopContacts sees a
	 * mismatch and refetches. Any other extension class changes nothing.
	 */
	final void handleTopContactMessage(Message message) {
		PacketExtension eventExt = message.getExtension("jeEvent", "http://ejiahe.com/eim/topContact");
		List<String> contactJids = new ArrayList<String>();
		if (eventExt instanceof TopContactEventExtension) {
			contactJids = ((TopContactEventExtension) eventExt).getTopContactJids();
			for (String contactJid : contactJids) {
				RecentContactDao.getInstance(mService).insertJid(contactJid);
				PreferenceStore.setBooleanForJid(mService, contactJid, true);
			}
			// update version
			PreferenceStore.saveTopContactVersion(mService, String.valueOf(System.currentTimeMillis()));
		} else if (eventExt instanceof ContactEventExtension) {
			contactJids = ((ContactEventExtension) eventExt).getContactJids();
			for (String contactJid : contactJids) {
				RecentContactDao.getInstance(mService).deleteJid(contactJid);
				PreferenceStore.setBooleanForJid(mService, contactJid, false);
			}
			// update version
			PreferenceStore.saveTopContactVersion(mService, String.valueOf(System.currentTimeMillis()));
		}
	}

	@Override
	public List<TopContact> getTopContacts() {
		return null;
	}

	@Override
	public TopContact getTopContact(String jid) {
		return null;
	}
	
	@Override
	public void loadTopContacts() throws RemoteException {
		JeLog.d(TAG, "Login process, loadTopContacts called");
		// Query topcontact version.
		QueryVersionIQ versionRequest = new QueryVersionIQ();
		versionRequest.setTo("jeprivatecontact." + mConnection.getServiceName());
		IQ iq = ChatHelper.sendIqSyncWithTimeout(mConnection, versionRequest, IQ.Type.GET,
				5000L);
		// On a missing or error reply the local list and version are left unchanged.
		if ((iq == null) || (iq.getType() == IQ.Type.ERROR)) {
			JeLog.d(TAG, "queryTopContactVersion but response is null");
		} else {
			String newVersion = ((QueryVersionIQ) iq).getVersion();
			String oldVersion = PreferenceStore.getTopContactVersion(mService);
			JeLog.d(TAG, "TopContact version oldVersion " + oldVersion + " newVersion " + newVersion);
			// The download is skipped only when both versions are non-empty and equal. For
			// example, old "7" and new "7" returns, while an empty old version always falls
			// through to a full fetch.
			if (!TextUtils.isEmpty(newVersion) && !TextUtils.isEmpty(oldVersion)) {
				if (oldVersion.equals(newVersion)) {
					return;  // Version unchanged.
				}
			}
			QueryTopContactIQ request = new QueryTopContactIQ();
			request.setTo("jeprivatecontact." + mConnection.getServiceName());

			iq = ChatHelper.sendIqSyncWithTimeout(mConnection, request, IQ.Type.GET,
					10000L);
			// The cast comes before the null check; a null reply casts to null and is then caught
			// by the check.
			QueryTopContactIQ response = (QueryTopContactIQ) iq;
			if ((response == null) || (iq.getType() == IQ.Type.ERROR)) {
				JeLog.d(TAG, "queryTopContacts but response is null");
			} else {
				List<String> topContactJids = response.getContacts();
	            // Public JIDs are cleared before the server list is inserted, so the result
	            // replaces the old set instead of merging with it.
	            RecentContactDao.getInstance(mService).deletePublicJids();
				for (String contactjid : topContactJids) {
					PreferenceStore.setBooleanForJid(mService, contactjid, true);
				}
	            RecentContactDao.getInstance(mService).insertJids(topContactJids);				
				// A version is stored only when both were non-empty. After a first load with no
				// stored version, the next call therefore downloads again.
				if (!TextUtils.isEmpty(newVersion) && !TextUtils.isEmpty(oldVersion)) {
					PreferenceStore.saveTopContactVersion(mService, newVersion);
				}
			}
		}
	}

	@Override
	public boolean addTopContacts(String jid) throws RemoteException {
		boolean result = false;

		AddTopContactsIQ request = new AddTopContactsIQ();
		request.setTo("jeprivatecontact." + mConnection.getServiceName());
		request.setJid(jid);

		IQ iq = ChatHelper.sendIqWithRetry(mConnection, request, IQ.Type.SET, 3, 10000);

		// Success means any non-null, non-error reply. The timestamp version makes the next
		// loadTopContacts refetch the list.
		if ((iq != null) && (iq.getType() != IQ.Type.ERROR)) {
			result = true;

			// Update version...
			PreferenceStore.saveTopContactVersion(mService, String.valueOf(System.currentTimeMillis()));
			// beginBroadcast cannot be nested on one RemoteCallbackList, so the broadcast is
			// serialized on the list. finishBroadcast must follow every beginBroadcast.
			synchronized (mTopContactListeners) {
			final int N = mTopContactListeners.beginBroadcast();
			for (int i = 0; i < N; i++) {
				ITopContactsListener listener = mTopContactListeners.getBroadcastItem(i);
				try {
					listener.onTopContactChanged();
				} catch (RemoteException e) {
					// The RemoteCallbackList will take care of removing the
					// dead listeners.
					e.printStackTrace();
				}
			}
			mTopContactListeners.finishBroadcast();
			}
		}

		return result;
	}

	@Override
	public boolean deleteTopContacts(String jid) {
		boolean result = false;

		DeleteTopContactsIQ request = new DeleteTopContactsIQ();
		request.setTo("jeprivatecontact." + mConnection.getServiceName());
		request.setJid(jid);

		// A single synchronous request with a 30-second timeout, unlike the retrying call in
		// addTopContacts.
		IQ iq = ChatHelper.sendIqSyncWithTimeout(mConnection, request, IQ.Type.SET, 30000L);

		if ((iq != null) && (iq.getType() != IQ.Type.ERROR)) {
			result = true;

			// Update version...
			PreferenceStore.saveTopContactVersion(mService, String.valueOf(System.currentTimeMillis()));
			// Clears the pinned flag for this JID, as the push-removal path in
			// handleTopContactMessage does.
			PreferenceStore.setBooleanForJid(mService, jid, false);
			synchronized (mTopContactListeners) {
			final int N = mTopContactListeners.beginBroadcast();
			for (int i = 0; i < N; i++) {
				ITopContactsListener listener = mTopContactListeners.getBroadcastItem(i);
				try {
					listener.onTopContactChanged();
				} catch (RemoteException e) {
					// The RemoteCallbackList will take care of removing the
					// dead listeners.
					e.printStackTrace();
				}
			}
			mTopContactListeners.finishBroadcast();
			}

		}
		return result;
	}

}
