package com.renlelia.qixin.service;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.Vibrator;
import android.text.TextUtils;

import com.renlelia.qixin.protocol.ArchiveQueryIQ;
import com.renlelia.qixin.protocol.ChatExtension;
import com.renlelia.qixin.protocol.FileExtension;
import com.renlelia.qixin.protocol.ImageExtension;
import com.renlelia.qixin.protocol.NewsExtension;
import com.renlelia.qixin.protocol.QueryRecentArchiveIQ;
import com.renlelia.qixin.protocol.VoiceExtension;
import com.renlelia.qixin.providers.BaseMessagesContract;
import com.renlelia.qixin.providers.SessionStore;
import com.renlelia.qixin.service.aidl.ISessionListener;
import com.renlelia.qixin.service.aidl.ISessionManager;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.NotificationHelper;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.qixin.utils.ResidentNotification;
import com.renlelia.xyjt.R;

import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 会话管理: keeps the session list (one row per participant in SessionStore) up to date with sent
 * and received messages, knows which chat is open (mCurrOpenChat, whose messages are not counted
 * as unread) and fetches archived messages from the server.
 */
public class SessionManager extends ISessionManager.Stub {

	private static final String TAG = SessionManager.class.getSimpleName();

	/** Bare jid of the chat on screen, or null. */
	public volatile String mCurrOpenChat;

	private Context mService;
	private XMPPConnection mConnection;
	private final RemoteCallbackList<ISessionListener> mSessionListeners = new RemoteCallbackList<ISessionListener>();

	public SessionManager(Context service, XMPPConnection connection) {
		mService = service;
		mConnection = connection;
	}

	@Override
	public void addSessionListener(ISessionListener listener) {
		if (listener != null) {
			mSessionListeners.register(listener);
		}
	}

	@Override
	public void removeSessionListener(ISessionListener listener) {
		if (listener != null) {
			mSessionListeners.unregister(listener);
		}
	}

	/**
	 * The chat is on screen: its session is read.
	 */
	@Override
	public void chatOpened(String jid) throws RemoteException {
		mCurrOpenChat = StringUtils.parseBareAddress(jid);
		handleMessageStateById(mCurrOpenChat);
	}

	@Override
	public void chatClosed(String jid) {
		String bare = StringUtils.parseBareAddress(jid);
		if (bare != null && bare.equals(mCurrOpenChat)) {
			mCurrOpenChat = null;
		}
	}

	/**
	 * Marks every message of the participant as read (the session and its messages, which the list
	 * counts), clears the resident notification when nothing is left unread and tells the listeners.
	 */
	public void handleMessageStateById(String participant) throws RemoteException {
		if (TextUtils.isEmpty(participant)) {
			return;
		}
		SessionStore.getInstance(mService).markAsRead(participant);
		ContentValues read = new ContentValues();
		read.put("unread_flag", 0);
		mService.getContentResolver().update(BaseMessagesContract.CONTENT_URI, read, "participant=?",
				new String[] { participant });
		if (SessionStore.getInstance(mService).getUnreadSessionCount() == 0) {
			NotificationHelper.showResidentNotification(mService, new ResidentNotification());
		}
		Session session = SessionStore.getInstance(mService).getSession(participant);
		if (session != null) {
			fireSessionListeners(session);
		}
	}

	/**
	 * A received or roamed message: the sender's session gets it as last message (unless it is older
	 * than the session's last one), and one more unread unless that chat is open or the message was
	 * sent by the user.
	 */
	public void handleIncommingMessage(Message message) {
		if (message == null) {
			return;
		}
		boolean outgoing = isOwn(message.getFrom());
		String participant = StringUtils.parseBareAddress(outgoing ? message.getTo() : message.getFrom());
		updateSession(participant, message.getFrom(), message.getBody(), message.getStamp(), Session.MIME_TEXT,
				!outgoing && !participant.equals(mCurrOpenChat));
	}

	public void handleSessionTextRecv(Message message, ChatExtension chatExtension) {
		handleIncommingMessage(message);
	}

	public void handleSessionFileRecv(Message message, FileExtension fileExtension) {
		if (message == null) {
			return;
		}
		boolean outgoing = isOwn(message.getFrom());
		String participant = StringUtils.parseBareAddress(outgoing ? message.getTo() : message.getFrom());
		updateSession(participant, message.getFrom(), message.getBody(), message.getStamp(), Session.MIME_FILE,
				!outgoing && !participant.equals(mCurrOpenChat));
	}

	public void handleSessionImageRecv(Message message, ImageExtension imageExtension) {
		handleNonTextRecv(message, Session.MIME_IMAGE, mService.getString(R.string.session_last_image));
	}

	public void handleSessionVoiceRecv(Message message, VoiceExtension voiceExtension) {
		handleNonTextRecv(message, Session.MIME_VOICE, mService.getString(R.string.session_last_voice));
	}

	public void handleSessionNewsRecv(Message message, NewsExtension newsExtension) {
		handleNonTextRecv(message, Session.MIME_NEWS, mService.getString(R.string.session_last_news));
	}

	private void handleNonTextRecv(Message message, int mimeType, String text) {
		if (message == null) {
			return;
		}
		boolean outgoing = isOwn(message.getFrom());
		String participant = StringUtils.parseBareAddress(outgoing ? message.getTo() : message.getFrom());
		updateSession(participant, message.getFrom(), text, message.getStamp(), mimeType,
				!outgoing && !participant.equals(mCurrOpenChat));
	}

	/**
	 * An image, voice or file message the user sends: the session shows it, in sending state,
	 * with the message's bid as session id (NonTextChat matches it when the send completes).
	 */
	public void handleNonTextSend(NonTextMessage msg) {
		Session session = sessionOf(msg.getParticipant());
		int mimeType;
		String text;
		if (msg.getMimeType() == NonTextMessage.MIME_IMAGE) {
			mimeType = Session.MIME_IMAGE;
			text = mService.getString(R.string.session_last_image);
		} else if (msg.getMimeType() == NonTextMessage.MIME_VOICE) {
			mimeType = Session.MIME_VOICE;
			text = mService.getString(R.string.session_last_voice);
		} else {
			mimeType = Session.MIME_FILE;
			text = msg.getFileName();
		}
		session.setSessionId(msg.getBid());
		session.setLastMessage(text);
		session.setSenderId(StringUtils.parseBareAddress(mConnection.getUser()));
		session.setTimeStamp(msg.getTimeStamp() != null ? msg.getTimeStamp() : new Date());
		session.setMimeType(mimeType);
		session.setSendState(Session.SENDING);
		save(session);
	}

	/**
	 * A text message the user sends: the session shows it, in sending state.
	 */
	public void handleTextMessageSend(Message message) {
		String participant = StringUtils.parseBareAddress(message.getTo());
		Session session = sessionOf(participant);
		session.setLastMessage(message.getBody());
		session.setSenderId(StringUtils.parseBareAddress(mConnection.getUser()));
		session.setTimeStamp(new Date());
		session.setMimeType(Session.MIME_TEXT);
		session.setSendState(Session.SENDING);
		save(session);
	}

	public void handleOfflineFileSend(OfflineFile of) {
		String participant = StringUtils.parseBareAddress(of.getPeer());
		Session session = sessionOf(participant);
		session.setLastMessage(of.getFilename());
		session.setSenderId(StringUtils.parseBareAddress(mConnection.getUser()));
		session.setTimeStamp(of.getTimeStamp() != null ? of.getTimeStamp() : new Date());
		session.setMimeType(Session.MIME_FILE);
		session.setSendState(Session.SENDING);
		save(session);
	}

	/**
	 * A "remind me" system message: the system session shows it and is flagged.
	 */
	public void createRemindSession(SystemMessage systemMessage) {
		SessionStore store = SessionStore.getInstance(mService);
		String participant = TextUtils.isEmpty(systemMessage.getGroupJid()) ? Session.SYSTEM_ID
				: StringUtils.parseBareAddress(systemMessage.getGroupJid());
		Session session = sessionOf(participant);
		session.setLastMessage(systemMessage.getBody());
		session.setSenderId(systemMessage.getSender());
		session.setTimeStamp(systemMessage.getTimeStamp() != null ? systemMessage.getTimeStamp() : new Date());
		session.setMimeType(Session.MIME_MSG_REMIND);
		session.setRemindMeFlag(1);
		if (!participant.equals(mCurrOpenChat)) {
			session.setUnRead(session.getUnRead() + 1);
		}
		save(session);
		store.updateRemindMe(participant);
	}

	public void destroySession(String participant) {
		SessionStore.getInstance(mService).deleteSession(participant);
		SessionStore.getInstance(mService).notifyDataChanged();
	}

	/**
	 * Asks the session list screens to reload.
	 */
	public void updateSession() {
		SessionStore.getInstance(mService).notifyDataChanged();
	}

	/**
	 * Fetches archived messages (type: what to fetch, index: start index, with: one peer or empty
	 * for all, start: start time). Every message newer than its session's last updates it. False
	 * when the server does not answer; the listeners are told either way.
	 */
	@Override
	public boolean fetchArchiveMessages(int type, int index, String with, String start) throws RemoteException {
		ArchiveQueryIQ request = new ArchiveQueryIQ();
		if (!TextUtils.isEmpty(with)) {
			request.setWith(with);
		}
		if (!TextUtils.isEmpty(start)) {
			request.setStartTime(start);
		}
		if (index >= 0) {
			request.setStartIndex(index);
		}
		request.setCount(type);
		request.setTo("jemessage." + mConnection.getServiceName());
		IQ iq = ChatHelper.sendIqSyncWithTimeout(mConnection, request, IQ.Type.GET, 20000);
		if (!(iq instanceof ArchiveQueryIQ) || iq.getType() == IQ.Type.ERROR) {
			fireQueryArchiveError();
			return false;
		}
		for (Message message : ((ArchiveQueryIQ) iq).getMessages()) {
			handleIncommingMessage(message);
			// the fetched history is stored in the chat as well (without notifying, like history)
			String peer = StringUtils.parseBareAddress(isOwn(message.getFrom()) ? message.getTo() : message.getFrom());
			if (isOwn(message.getFrom())) {
				message.setIsLocal(true);
				message.setDirection(com.renlelia.qixin.utils.AppConstants.DIRECTION_FROM_SELF);
			}
			((ChatManager) ((com.renlelia.qixin.CoreService) mService).chatManagerAdapter.getChat(peer))
					.handleRecvMessage(peer, message, false);
		}
		fireFetchArchiveFinished();
		return true;
	}

	/**
	 * One page of the recent archive since timestamp; rsmId continues a paged query. Returns the
	 * context for the next page, or null when there is none or the query failed.
	 */
	public String queryRecentArchive(String timestamp, String rsmId) {
		QueryRecentArchiveIQ request = new QueryRecentArchiveIQ();
		request.setStartTime(timestamp);
		request.setQueryContext(rsmId);
		request.setTo("jemessage." + mConnection.getServiceName());
		IQ iq = ChatHelper.sendIqSyncWithTimeout(mConnection, request, IQ.Type.GET, 20000);
		if (!(iq instanceof QueryRecentArchiveIQ) || iq.getType() == IQ.Type.ERROR) {
			fireQueryArchiveError();
			return null;
		}
		QueryRecentArchiveIQ result = (QueryRecentArchiveIQ) iq;
		List<Message> messages = result.getMessages();
		for (Message message : messages) {
			handleIncommingMessage(message);
		}
		fireFetchArchiveFinished();
		String next = result.getQueryContext();
		return TextUtils.isEmpty(next) || messages.isEmpty() ? null : next;
	}

	private boolean isOwn(String from) {
		String me = StringUtils.parseBareAddress(mConnection.getUser());
		return me != null && me.equals(StringUtils.parseBareAddress(from));
	}

	private Session sessionOf(String participant) {
		Session session = SessionStore.getInstance(mService).getSession(participant);
		return session != null ? session : new Session(participant);
	}

	private void updateSession(String participant, String sender, String body, Date stamp, int mimeType,
			boolean unread) {
		if (TextUtils.isEmpty(participant)) {
			return;
		}
		Session session = SessionStore.getInstance(mService).getSession(participant);
		if (session != null && stamp != null && stamp.before(session.getTimeStamp())) {
			// older than the session's last message (fetched history): the session stays as it is
			return;
		}
		session = session != null ? session : new Session(participant);
		session.setLastMessage(body);
		session.setSenderId(StringUtils.parseBareAddress(sender));
		session.setTimeStamp(stamp != null ? stamp : new Date());
		session.setMimeType(mimeType);
		session.setSendState(Session.ACK_OR_RECV);
		if (unread) {
			session.setUnRead(session.getUnRead() + 1);
		}
		save(session);
		if (unread) {
			notifyUnread(session);
		}
	}

	/**
	 * A message came in while its chat is not open: the resident notification shows the sender (by
	 * contact name) and the message (or the counts, see ResidentNotification); the default
	 * notification sound plays and the phone vibrates briefly as the settings allow.
	 */
	private void notifyUnread(Session session) {
		SessionStore store = SessionStore.getInstance(mService);
		String name = store.getParticipantName(session.getParticipant());
		int messages = 0;
		android.database.Cursor c = mService.getContentResolver().query(
				com.renlelia.qixin.providers.Sessions.CONTENT_URI, new String[] { "unread" }, null, null, null);
		while (c != null && c.moveToNext()) {
			messages += c.getInt(0);
		}
		if (c != null) {
			c.close();
		}
		ResidentNotification notification = new ResidentNotification();
		notification.setMessageInfo(store.getUnreadSessionCount(), messages,
				TextUtils.isEmpty(name) ? ChatHelper.getContactName(mService, session.getParticipant()) : name, session.getLastMessage());
		NotificationHelper.showResidentNotification(mService, notification);
		if (PreferenceStore.shouldRing(mService)) {
			android.media.Ringtone ringtone = RingtoneManager.getRingtone(mService,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (ringtone != null) {
				ringtone.play();
			}
		}
		if (PreferenceStore.shouldVibrate(mService)) {
			((Vibrator) mService.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
		}
	}

	private void save(Session session) {
		SessionStore.getInstance(mService).saveSession(session);
		fireSessionListeners(session);
	}

	private synchronized void fireSessionListeners(Session session) {
		int n = mSessionListeners.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				mSessionListeners.getBroadcastItem(i).onProcessSession(session);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mSessionListeners.finishBroadcast();
	}

	private synchronized void fireQueryArchiveError() {
		int n = mSessionListeners.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				mSessionListeners.getBroadcastItem(i).onQueryArchiveMsgError();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mSessionListeners.finishBroadcast();
	}

	private synchronized void fireFetchArchiveFinished() {
		int n = mSessionListeners.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				mSessionListeners.getBroadcastItem(i).onFetchArchiveMessageFinished();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mSessionListeners.finishBroadcast();
	}
}
