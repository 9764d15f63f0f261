package com.renlelia.qixin.service;

import android.os.RemoteException;

import android.content.Context;
import android.text.TextUtils;

import com.renlelia.qixin.protocol.ApplyDownloadTokenIQ;
import com.renlelia.qixin.protocol.ChatRoomFileExtension;
import com.renlelia.qixin.protocol.FileExtension;
import com.renlelia.qixin.protocol.GetChatRoomSharedIq;
import com.renlelia.qixin.protocol.IgnoreOfflineFileIQ;
import com.renlelia.qixin.protocol.OfflineFileEvent;
import com.renlelia.qixin.protocol.QueryRecentArchiveIQ;
import com.renlelia.qixin.servercachetransfer.CacheTransferManager;
import com.renlelia.qixin.service.aidl.IOfflineTransfer;
import com.renlelia.qixin.service.aidl.IOfflineTransferManager;
import com.renlelia.qixin.service.aidl.ISessionManager;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 离线文件管理: one OfflineTransfer per peer (bare jid), the download token of the file server,
 * and fetching the file records kept on the server.
 */
public class OfflineTransferManager extends IOfflineTransferManager.Stub {

	private static final String TAG = OfflineTransferManager.class.getSimpleName();

	private Context mService;
	private XMPPConnection mConnection;
	private final Map<String, OfflineTransfer> mTransfers = new HashMap<String, OfflineTransfer>();

	public OfflineTransferManager(Context service, XMPPConnection connection) {
		mService = service;
		mConnection = connection;
		// An offline file offered to this user (createOfflineFile, type 1) goes to its sender's transfer.
		mConnection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				OfflineFileEvent event = (OfflineFileEvent) ((Message) packet).getExtension("jeEvent",
						"http://ejiahe.com/eim/filesystem");
				transferOf(TextUtils.isEmpty(event.getSender()) ? packet.getFrom() : event.getSender())
						.deliverOfflineFile((Message) packet, true);
			}
		}, new PacketFilter() {
			@Override
			public boolean accept(Packet packet) {
				return packet instanceof Message && ((Message) packet).getExtension("jeEvent",
						"http://ejiahe.com/eim/filesystem") instanceof OfflineFileEvent
						&& ((OfflineFileEvent) ((Message) packet).getExtension("jeEvent",
						"http://ejiahe.com/eim/filesystem")).getType() == 1;
			}
		});
		// A file shared in a room (createChatRoomShared) goes to the room's transfer; the provider
		// puts the room jid in fileId.
		mConnection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				transferOf(((ChatRoomFileExtension) packet.getExtension("jeEvent", "http://ejiahe.com/eim/chatRoom"))
						.getFileId()).deliverSharedFile((Message) packet, true);
			}
		}, new PacketFilter() {
			@Override
			public boolean accept(Packet packet) {
				return packet instanceof Message && packet.getExtension("jeEvent",
						"http://ejiahe.com/eim/chatRoom") instanceof ChatRoomFileExtension;
			}
		});
	}

	/**
	 * The transfer of one peer, made on first use. A resource in peer is dropped.
	 */
	@Override
	public OfflineTransfer getTransfer(String peer) throws RemoteException {
		return transferOf(peer);
	}

	OfflineTransfer transferOf(String peer) {
		String bare = StringUtils.parseBareAddress(peer);
		synchronized (mTransfers) {
			OfflineTransfer transfer = mTransfers.get(bare);
			if (transfer == null) {
				transfer = new OfflineTransfer(mService, mConnection, CacheTransferManager.getInstance(), bare);
				mTransfers.put(bare, transfer);
			}
			return transfer;
		}
	}

	/**
	 * Asks the file server for a download token and keeps it for the http downloads.
	 */
	@Override
	public void applyDonwloadToken() throws RemoteException {
		ApplyDownloadTokenIQ request = new ApplyDownloadTokenIQ();
		request.setTo("jeVFS." + mConnection.getServiceName());
		IQ iq = ChatHelper.sendIqSyncWithTimeout(mConnection, request, IQ.Type.GET, 10000);
		if (iq instanceof ApplyDownloadTokenIQ && iq.getType() != IQ.Type.ERROR) {
			String token = ((ApplyDownloadTokenIQ) iq).getToken();
			if (!TextUtils.isEmpty(token)) {
				PreferenceStore.saveDownloadToken(mService, token);
			}
		} else {
			JeLog.d(TAG, "applyDonwloadToken: no token");
		}
	}

	/**
	 * A file sent in a session (rich message) goes to the sender's transfer.
	 */
	public void handleSessionFileMessageRecv(Message message, PacketExtension extension) {
		if (extension instanceof FileExtension) {
			transferOf(message.getFrom()).deliverSessionFile(message, (FileExtension) extension, true);
		}
	}

	/**
	 * Tells the file server that the file will not be fetched.
	 */
	public void ignoreOfflineFiles(String fileId) {
		if (TextUtils.isEmpty(fileId)) {
			return;
		}
		IgnoreOfflineFileIQ request = new IgnoreOfflineFileIQ();
		request.addFileId(fileId);
		request.setType(IQ.Type.SET);
		request.setTo("jeVFS." + mConnection.getServiceName());
		mConnection.sendPacket(request);
	}

	/**
	 * Fetches the offline file records since start and hands each to its peer's transfer. with
	 * limits the records to one peer when not empty. False when the server does not answer.
	 */
	@Override
	public boolean getOfflineFiles(ISessionManager sessionManager, String start, String with, int type) {
		QueryRecentArchiveIQ result = queryFiles(start);
		if (result == null) {
			return false;
		}
		for (OfflineFile of : result.getOfflineFiles()) {
			if (TextUtils.isEmpty(with) || with.equals(StringUtils.parseBareAddress(of.getPeer()))) {
				transferOf(of.getPeer()).deliverOfflineFiles(of);
			}
		}
		return true;
	}

	/**
	 * As getOfflineFiles, for the files shared in chat rooms; with a room, the files the room's
	 * server holds for it.
	 */
	@Override
	public boolean getSharedOwnFiles(ISessionManager sessionManager, String start, String with, int type) {
		if (!TextUtils.isEmpty(with)) {
			GetChatRoomSharedIq request = new GetChatRoomSharedIq();
			request.setRoomJid(with);
			request.setTo("jeconference." + mConnection.getServiceName());
			IQ iq = ChatHelper.sendIqSyncWithTimeout(mConnection, request, IQ.Type.GET, 20000);
			if (!(iq instanceof GetChatRoomSharedIq) || iq.getType() == IQ.Type.ERROR) {
				return false;
			}
			for (OfflineFile of : ((GetChatRoomSharedIq) iq).getOfflineFiles()) {
				transferOf(with).deliverOfflineFiles(of);
			}
			return true;
		}
		QueryRecentArchiveIQ result = queryFiles(start);
		if (result == null) {
			return false;
		}
		for (ChatRoomSharedFile file : result.getSharedFiles()) {
			if (TextUtils.isEmpty(with) || with.equals(StringUtils.parseBareAddress(file.getPeer()))) {
				transferOf(file.getPeer()).deliverOfflineFiles(file);
			}
		}
		return true;
	}

	private QueryRecentArchiveIQ queryFiles(String start) {
		QueryRecentArchiveIQ request = new QueryRecentArchiveIQ();
		if (!TextUtils.isEmpty(start)) {
			request.setStartTime(start);
		}
		request.setTo("jemessage." + mConnection.getServiceName());
		IQ iq = ChatHelper.sendIqSyncWithTimeout(mConnection, request, IQ.Type.GET, 20000);
		if (iq instanceof QueryRecentArchiveIQ && iq.getType() != IQ.Type.ERROR) {
			return (QueryRecentArchiveIQ) iq;
		}
		return null;
	}
}
