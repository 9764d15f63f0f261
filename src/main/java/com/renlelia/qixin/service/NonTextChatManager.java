/*
 * Routes incoming one-to-one non-text messages to a NonTextChat object for each contact. The
 * constructor creates image and voice receive folders on external storage and registers a listener
 * on the XMPP connection that hands chat messages carrying the non-text extension to
 * handleIncommingMessage. That method works out the other party, marks messages sent from the
 * user's own account as local, and delivers them through getChat. getChat creates chats on demand
 * in a map keyed by bare JID, and destroyChat removes them.
 */
package com.renlelia.qixin.service;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.renlelia.qixin.protocol.FileMessageExtension;
import com.renlelia.qixin.protocol.ImageExtension;
import com.renlelia.qixin.protocol.NewsExtension;
import com.renlelia.qixin.protocol.VoiceExtension;
import com.renlelia.qixin.servercachetransfer.CacheTransferManager;
import com.renlelia.qixin.service.aidl.INonTextChat;
import com.renlelia.qixin.service.aidl.INonTextChatManager;
import com.renlelia.qixin.utils.AppConstants;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class NonTextChatManager extends INonTextChatManager.Stub {

	private final static String TAG = NonTextChatManager.class.getSimpleName();
	private final Context mService;
	private CacheTransferManager mHttpTransferManager;
	private XMPPConnection mConnection;
	private final Map<String, INonTextChat> mChatMap = new ConcurrentHashMap<String, INonTextChat>();

	public NonTextChatManager(Context context, XMPPConnection connection) {
		mService = context;

		mHttpTransferManager = CacheTransferManager.getInstance();

		File storageDir = Environment.getExternalStorageDirectory();
		File imageRecvDir = new File(storageDir, "/xyjt/image_recv");
		if (!imageRecvDir.exists()) {
			imageRecvDir.mkdirs();
		}
		File voiceRecvDir = new File(storageDir, "/xyjt/voice_recv");
		if (!voiceRecvDir.exists()) {
			voiceRecvDir.mkdirs();
		}

		mConnection = connection;

		// Accepts only Message packets of type chat that carry the extension with element "x" in
		// the non-textmessage namespace; every other packet is ignored.
		PacketFilter filterReceipt = new PacketFilter() {
			@Override
			public boolean accept(Packet packet) {
				if (packet instanceof Message) {
					Message messagePacket = (Message) packet;
					if (messagePacket.getType() == Message.Type.chat) {

						FileMessageExtension fileExtension = (FileMessageExtension) messagePacket
								.getExtension(
										"x",
										"non-textmessage-temp:x:non-textmessage");

						if (fileExtension != null) {
							return true;
						} else {
							return false;
						}

					}
				}
				return false;
			}
		};

		mConnection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				handleIncommingMessage(packet, true);
			}
		}, filterReceipt);

	}

	/**
	 * Each branch below routes the same way. A message whose full JID equals the connection's own
	 * user is an echo and is dropped. One from another resource of the same account becomes a
	 * local outgoing message filed under its recipient. Any other message is filed under its
	 * sender.
	 */
	void handleSessionMessageRecv(Message packet, PacketExtension ext,
			boolean processed) {
		if (ext instanceof ImageExtension) {
			// 创建会话 接收到非文本消息
			String from = packet.getFrom();
			String fromBare = StringUtils.parseBareAddress(from);
			String fromResource = StringUtils.parseResource(packet.getFrom());
			if (fromBare.equals(StringUtils.parseBareAddress(mConnection
					.getUser()))
					&& fromResource.equals(StringUtils.parseResource(mConnection
							.getUser()))){
				return ;
			}
			if (fromBare.equals(StringUtils.parseBareAddress(mConnection
					.getUser()))) {
				packet.setIsLocal(true);
				packet.setDirection(AppConstants.codeTwo);
				from = packet.getTo();
			}
			((NonTextChat) getChat(from)).deliverSessionImage(packet,(ImageExtension) ext, processed);
		} else if (ext instanceof VoiceExtension) {
			// 创建会话 会话上的语言接收
			String from = packet.getFrom();
			String fromBare = StringUtils.parseBareAddress(from);
			String fromResource = StringUtils.parseResource(packet.getFrom());
			if (fromBare.equals(StringUtils.parseBareAddress(mConnection
					.getUser()))
					&& fromResource.equals(StringUtils.parseResource(mConnection
							.getUser())))
			{
				return ;
			}
			if (fromBare.equals(StringUtils.parseBareAddress(mConnection
					.getUser()))) {
				packet.setIsLocal(true);
				packet.setDirection(AppConstants.codeTwo);
				from = packet.getTo();
			}
			((NonTextChat) getChat(from)).deliverSessionVoice(packet,(VoiceExtension) ext, processed);
		} else if (ext instanceof NewsExtension) {
			// 接收系统推送的图文消息
			String from = packet.getFrom();
			String fromBare = StringUtils.parseBareAddress(from);
			String fromResource = StringUtils.parseResource(packet.getFrom());
			if (fromBare.equals(StringUtils.parseBareAddress(mConnection
					.getUser()))
					&& fromResource.equals(StringUtils.parseResource(mConnection
							.getUser())))
			{
				return ;
			}
			if (fromBare.equals(StringUtils.parseBareAddress(mConnection
					.getUser()))) {
				packet.setIsLocal(true);
				packet.setDirection(AppConstants.codeTwo);
				from = packet.getTo();
			}

			// News from an address containing "@jecorp" is reduced to its local part, so its chat
			// is looked up by that name rather than by a full address.
			if (from.contains("@jecorp")){
				from = StringUtils.parseName(from);
			}

			((NonTextChat) getChat(from)).deliverSessionNews(packet,
					(NewsExtension) ext, processed);
		}
	}

	void handleIncommingMessage(Packet packet, boolean processed) {

		 Message message = (Message) packet;
		 if (message != null) {
		 // A message with no sender cannot be routed and is skipped.
		 if(TextUtils.isEmpty(message.getFrom())){
		 return;
		 }

		String resource = StringUtils.parseResource(message.getFrom());

		String fromBare = StringUtils.parseBareAddress(message.getFrom());

			// Drops conference messages whose resource equals the user's own local name.
			if (message.getFrom().contains("jeconference")
					&& resource.equals(StringUtils.parseName(mConnection
									.getUser()))) {
				return;
			}
		
		String from = message.getFrom();
		
		
		// Together these two checks cover every resource of the user's own bare JID. Any message
		// sent from the user's account, on this device or another, is marked local with direction
		// codeTwo and filed under its To address.
		if (fromBare.equals(StringUtils.parseBareAddress(mConnection
				.getUser()))
				&& resource.equals(StringUtils.parseResource(mConnection
						.getUser())))
		{
			message.setIsLocal(true);
			message.setDirection(AppConstants.codeTwo);
			from = message.getTo();
		}
		
		if (fromBare.equals(StringUtils.parseBareAddress(mConnection
				.getUser()))
				&& !resource.equals(StringUtils.parseResource(mConnection
						.getUser())))
		{
			message.setIsLocal(true);
			message.setDirection(AppConstants.codeTwo);
			from = message.getTo();
		}

		NonTextChat sessionChat = (NonTextChat) getChat(from);
		if (sessionChat != null) {
			sessionChat.deliver(message, processed);
		}

		 }

	}

	@Override
	public INonTextChat getChat(String participant) {
		// Chats are keyed by bare JID, so "alice@host/phone" and "alice@host/pc" share the key
		// "alice@host". A new chat still receives the participant string as passed.
		String key = StringUtils.parseBareAddress(participant);
		INonTextChat result = null;
		// Locking the map makes the contains-then-create step atomic, so two threads asking for
		// the same key get one chat.
		synchronized (mChatMap) {
			if (mChatMap.containsKey(key)) {
				result = mChatMap.get(key);
			} else {
				result = new NonTextChat(mService, mConnection,
						mHttpTransferManager, participant);
				mChatMap.put(key, result);
			}
		}
		return result;
	}

	@Override
	public void destroyChat(String participant) {

		// A missing key does nothing; otherwise the chat's listeners are released before it leaves
		// the map.
		String key = StringUtils.parseBareAddress(participant);
		if (mChatMap.containsKey(key)) {
			NonTextChat textChat = (NonTextChat) mChatMap.get(key);
			textChat.killAllListeners();
			mChatMap.remove(key);
		}

	}
}
