/*
 * Runs one chat with a single participant over an XMPP connection. It sends text, keeps a retry
 * queue of unacknowledged outgoing messages, stores incoming text, broadcast, public-account, rich
 * and system messages, and reports each step to registered remote listeners. Sending builds a
 * stanza, saves it to the database and the queue, then wakes the adapter's message thread, whose
 * calls to wakeMsgQueue send, resend, ask for a reconnect or time out queued messages. The receipt
 * listener and the sent callback mark queued entries ACKED or SENT under the queue map's lock.
 * This object's monitor guards updateMessage and every listener broadcast.
 */
package com.renlelia.qixin.service;

import android.content.Context;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.renlelia.qixin.CoreService;
import com.renlelia.qixin.protocol.DefaultMessageExtension;
import com.renlelia.qixin.protocol.ProcessedStateEvent;
import com.renlelia.qixin.protocol.PublicEvent2;
import com.renlelia.qixin.protocol.ChatExtension;
import com.renlelia.qixin.providers.UserDataProvider;
import com.renlelia.qixin.providers.UnreadMessageDao;
import com.renlelia.qixin.providers.BaseMessageHelper;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.providers.ChatRoomProvider;
import com.renlelia.qixin.providers.TextMessageDao;
import com.renlelia.qixin.providers.SessionStore;
import com.renlelia.qixin.providers.SystemMessageStore;
import com.renlelia.qixin.service.aidl.IChat;
import com.renlelia.qixin.service.aidl.IMessageListener;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.AppConstants;
import com.renlelia.xyjt.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Message.Type;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/** 
 * This class implements a chat interface. 
 */  
public class ChatManager extends IChat.Stub {
	
    final static String TAG = ChatManager.class.getSimpleName();
	
	// send message quque
	Map<String, TextMessage> mMessageMap = Collections.synchronizedMap(new HashMap<String, TextMessage>());
	/**
	 * Snapshot of the queue's entries, rebuilt and sorted by packet id on every wakeMsgQueue pass.
	 * The loop walks this copy, so it can remove entries from the map without disturbing its own
	 * iteration.
	 */
	private ArrayList<Map.Entry<String, TextMessage>> mMappingList;

//	helper of ChatManagerAdapter
	ChatManagerAdapter mChatMgrAdapter;

	// listener RemoteCallbackList
	private final RemoteCallbackList<IMessageListener> mMsgListeners = new RemoteCallbackList<IMessageListener>();

	/**
	 * Cast to CoreService wherever the service's other managers are needed, so only a CoreService
	 * will work here.
	 */
	private Context mService;

	/* smack api */
    XMPPConnection mConnection;
    /**
     * The Smack chat this manager wraps; queued stanzas are sent through it.
     */
    private final Chat mAdaptee;
    /**
     * Participant address exactly as Smack reports it. sendMessage uses it as the recipient and
     * passes its bare form on; delMessages deletes by it unchanged.
     */
    private final String mParticipant;
    
    /**
     * Also read for mCurrOpenChat, which decides whether a received message counts as unread.
     */
    private SessionManager mSessionManager;
    
    /**
     * Draft text for the chat screen; it starts as an empty string.
     */
    private String mInputed = "";

    public ChatManager(ChatManagerAdapter chatAdapter,
    		Context service,
            String participant,
            Chat adaptee,
            XMPPConnection connection) {
    	
    	mChatMgrAdapter = chatAdapter;
    	mService = service;
        // The cast throws if the context is not the CoreService.
        mSessionManager = ((CoreService)mService).sessionManager;
        
        mAdaptee = adaptee;
        // Incoming chat stanzas and sent callbacks for this chat reach this manager through the
        // listener added here.
        mAdaptee.addMessageListener(new ChatManager$MyMessageListener(this));
        
        mParticipant = adaptee.getParticipant();
        
        mConnection = connection; 
        // accepts receipt acks addressed to us by the message service
        ChatManager$1 filter = new ChatManager$1(this);
        
        // The receipt listener is registered with its filter, so ChatManager$2 only ever sees what
        // ChatManager$1 accepts: receipt stanzas from the message service.
        mConnection.addPacketListener(new ChatManager$2(this), filter);
        
        initMessages();
   }

    /**
     * Empties the send queue under its lock.
     */
    private void initMessages() {
    	synchronized (mMessageMap) {
    		mMessageMap.clear();
		}
    }
    
    /**
     * Sends the stored Smack stanza only while the connection is authenticated, and otherwise
     * returns without sending. An XMPPException is printed, not rethrown.
     */
    public void sendQeueMsg(TextMessage message) {
    	try {
    		if (mConnection.isAuthenticated()) {
    			mAdaptee.sendMessage(message.getSmackMessage());
    		}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * One pass over the send queue. First it walks every entry in packet-id order: incoming
     * entries are skipped, ACKED ones are removed, an expiry of 0 becomes now plus 60 s, and
     * expired ones become TIMEOUT, are written, removed and reported. Then only the head of what
     * remains, the lowest packet id, may be sent or resent, so each pass sends or resends at most
     * that one message.
     */
    public void wakeMsgQueue() {
    	if (!mMessageMap.isEmpty()) {
    		// sort list
    		mMappingList = new ArrayList<Map.Entry<String,TextMessage>>(mMessageMap.entrySet());
			Collections.sort(mMappingList, new ChatManager$3(this));
			
			// The loop and the head step both run under the queue lock, the same lock the receipt
			// and sent callbacks take.
			synchronized(mMessageMap) {
				// check list a validate timer
				long currTime = new Date().getTime();
				for(Map.Entry<String, TextMessage> entry : mMappingList){
					TextMessage message = entry.getValue();
					
					// receive
					if (message.getDirection() != AppConstants.DIRECTION_OUTGOING) {
						Log.d(TAG, "Why has rec message in map, please check it.\n");
						continue;
					}
					
					// only for send msg
					if (message.getSendState() == TextMessage.ACKED) {
						// Acknowledged entries leave the queue on the pass after their receipt;
						// the receipt handler has already written their state.
						JeLog.d(TAG, "Message success , body:" + message.getBody() + " packet id " 
								+ (message.getSmackMessage() != null ? message.getSmackMessage().getPacketID() : ""));
						
						// remove message record
						mMessageMap.remove(entry.getKey());
						
						continue;
					}
					
					// On timeout the state is written through updateMessage before the entry is
					// removed, because updateMessage skips messages no longer in the map.
					if (message.getExpendTime() == 0) {
						// The 60 s clock starts on the first pass that sees the message, whether
						// or not it is the head. A pass at t=1000 ms sets 61000, and the entry
						// times out on the first pass at or after t=61000.
						message.setExpendTime(currTime+60000L);
					} else if (currTime - message.getExpendTime() >= 0) {
						// to 1min
						JeLog.d(TAG, "Message timeout , body:" + message.getBody() + " packet id " 
								+ (message.getSmackMessage() != null ? message.getSmackMessage().getPacketID() : ""));
						
						// do timeout, set timeout state
						message.setSendState(TextMessage.TIMEOUT);
						
						// update db
						updateMessage(message);
						
						// remove message record
						mMessageMap.remove(entry.getKey());
						
						// notify failed!
						// notification
						fireSendTimeoutListeners(message);
					}
				}

				// Time since the message was first seen is currTime minus (expendTime - 60000). At
				// count 3 the head is sent. At count 2 it is resent once 15 s have passed. At
				// count 1, after 30 s, the connection is reported broken once; once it is
				// connected and authenticated again, the head is sent one last time. Example:
				// first seen at t=1000, the resend comes on a pass at or after t=16000, and the
				// reconnect request at or after t=31000.
				if (!mMessageMap.isEmpty()) {
					// sort list
					mMappingList = new ArrayList<Map.Entry<String,TextMessage>>(mMessageMap.entrySet());
					// Resorted because the loop above may have removed entries; index 0 is then
					// the lowest remaining packet id.
					Collections.sort(mMappingList, new ChatManager$4(this));
					// get first msg.
					TextMessage message = mMappingList.get(0).getValue();
					
						// is it contine sending ?
						if (message.getRemainSendCount() == 3) {
							// first to do
							// send message
							this.sendQeueMsg(message);
							
							// decrement remainCount.
							message.descRemainSendCount();
							
							JeLog.d(TAG, "First Send message: " + message.getBody() + " packet id " 
									+ (message.getSmackMessage() != null ? message.getSmackMessage().getPacketID() : ""));

						} else if (message.getRemainSendCount() == 2 && 
								currTime - (message.getExpendTime()-60000L) >= 60*1000
								/4) {
							// send only once, when message send failed after 15s.
							this.sendQeueMsg(message);
							
							// decrement remainCount.
							message.descRemainSendCount();
							
							JeLog.d(TAG, "Second Send message after 15s: " + message.getBody() + " packet id " 
									+ (message.getSmackMessage() != null ? message.getSmackMessage().getPacketID() : ""));
						} else if (message.getRemainSendCount() == 1 && !message.getReconn() && 
								currTime - (message.getExpendTime()-60000L) >= 2 * 60*1000
								/4) {
							// The reconn flag lets this branch run only once per message; the next
							// branch then waits until the connection is back.
							message.setReconn(true);
							// reconnect network
							JeLog.d(TAG, "Require to reconnect network in 30s for send message");
							// Hands the failure to the connection as a connection error, which
							// tells its connection listeners the link failed.
							mConnection.notifyConnectionError(new Exception("Failed to send TextMessage, because of no ack!"));
						} else if (message.getRemainSendCount() == 1 && message.getReconn()
								&& mConnection.isConnected() && mConnection.isAuthenticated()) {
							// send again
							this.sendQeueMsg(message);
							
							// decrement remainCount.
							message.descRemainSendCount();
							
							// The count is now 0, so no branch matches this message again; it
							// stays queued until a receipt or its 60 s timeout removes it.
							JeLog.d(TAG, "Send message after reconnect network success.");
						} else if (message.getRemainSendCount() == 1 && 
								currTime - (message.getExpendTime()-60000L) >= 2 * 60 * 1000
								/4 + 4 * 1000) {
							// 4s after requesting the reconnect.
							JeLog.d(TAG, "Don't Send message, because can't reconnect network.");
						}
				}
			}
    	}
    }
    
    @Override
	public String getParticipant() {
        return mParticipant;
	}

	@Override
	public void sendMessage(String msgTxt) {
		/* first to assembly stanza */	
		String to = mParticipant;
		Message message = new Message(to, Type.chat);
		message.setFrom(mConnection.getUser());// set from
		message.setBody(msgTxt);               // set body
		// The stamp is the device time plus the stored offset; an offset of 2000 ms puts it two
		// seconds ahead.
		message.setStamp(new Date(new Date().getTime()+PreferenceStore.getTimeOffset(mService))); // set stamp
		if(to.contains("@jevisitor")){
			// set rich message
			ChatExtension chatExtension = new ChatExtension();
			chatExtension.setBody(msgTxt);
			chatExtension.setType("text");
			message.addExtension(chatExtension);
		}
		message.addExtension(new DefaultMessageExtension());
		// send and save&notify
		handleSendingMessage(StringUtils.parseBareAddress(mParticipant), message);
		
	}
	
	@Override
	public void addMessageListener(IMessageListener listener){
        // Null listeners are ignored; RemoteCallbackList drops any registered listener whose
        // process dies.
        if (listener != null) {
            mMsgListeners.register(listener);
        }
	}
	
	@Override
	public void removeMessageListener(IMessageListener listener){
        if (listener != null) {
            mMsgListeners.unregister(listener);
        }
	}
	
	/**
	 * After kill the list accepts no new registrations, so later fire calls reach no one.
	 */
	public void killAllListeners() {
		// kill callbacklist
		mMsgListeners.kill();
	}
	
	// for edit text
	@Override
	public String getInputed() {
		return mInputed;
	}

	@Override
	public void setInputed(String mInputed) {
		this.mInputed = mInputed;
	}


	@Override
	public void delMessages() {
		// Holds the queue lock while deleting, so a queue pass or receipt cannot act on an entry
		// whose rows are being removed.
		synchronized (mMessageMap) {
			mMessageMap.clear();
			// Rows go from both the text table and the shared message table, matched by the
			// participant address as stored in mParticipant.
			TextMessageDao.getInstance(mService).deleteByParticipant(mParticipant);
			BaseMessageHelper.getInstance(mService).deleteByParticipant(mParticipant);
		}
	}
	
	@Override
	public void delMessageById(String id, String participant) {
		// Removes one message by packet id from the queue and both tables; the participant
		// argument only selects the shared message table row.
		synchronized (mMessageMap) {
			mMessageMap.remove(id);
			TextMessageDao.getInstance(mService).deleteByPacketId(id);
			BaseMessageHelper.getInstance(mService).removeMessage(id, participant);
		}
	}
	
	/* private methods */
	/* DB operation */
	// save send message
	void saveMessage(TextMessage message) {
		// The queue's lock, not this manager's: the receipt and sent callbacks take it before
		// this manager's, and the queue entry and its rows must be in place before they look.
		synchronized (mMessageMap) {
			// Only outgoing messages enter the send queue, keyed by getBid(); received messages
			// are stored but never queued.
			if(message.getDirection() == AppConstants.DIRECTION_OUTGOING) {
				// Save to array
				mMessageMap.put(message.getBid(), message);
			}
		
			// Save to DB
			SQLiteDatabase mDb = UserDataProvider.getHelperInstance(mService).getDatabase();
			// Both inserts share one transaction. An exception is printed, and endTransaction
			// without setTransactionSuccessful rolls both back, while the queue entry added above
			// stays.
			try {
				// begin transcation
				mDb.beginTransaction();
				TextMessageDao.getInstance(mService).insert2(message);
				BaseMessageHelper.getInstance(mService).addMessage(message, message.getParticipant());
			
				// set transaction
				mDb.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mDb.endTransaction();
			}

		}
	}
	
	// update send message
	synchronized void updateMessage(TextMessage message) {
		// Writes a queued message's send state to the text table. When the session store's id for
		// this participant equals this message's bid, TIMEOUT or ACKED is also copied onto the
		// session; other states leave the session unchanged.
		String bid = message.getBid();
		String participant = message.getParticipant();
		String dbMsgId = SessionStore.getInstance(mService).getSessionId(participant);
		
		JeLog.d(TAG, "updateMessage state id " + bid + " sessionId " + dbMsgId + " participant " + participant);
		
		// Messages no longer queued are only logged, which is why callers update before they
		// remove.
		if (mMessageMap.containsKey(bid)) {
			TextMessageDao.getInstance(mService).updateSendState(message);
			
			// update session
			if (message.getSendState() == TextMessage.TIMEOUT
					&& bid.equals(dbMsgId)) {
				SessionStore.getInstance(mService).updateSendState(participant, 
						Session.TIMEOUT);
			} else if (message.getSendState() == TextMessage.ACKED
					&& bid.equals(dbMsgId)) {
				SessionStore.getInstance(mService).updateSendState(participant, 
						Session.ACK_OR_RECV);
			}
		} else {
			JeLog.d(TAG, "updateMessage not containsKey " + bid);
		}

	}	
	
	/* notification */
	// message sending
	synchronized void fireSendingListeners(TextMessage message) {
        // beginBroadcast and finishBroadcast must pair and cannot be nested, which is why each
        // fire method is synchronized on this object. A RemoteException from one listener is
        // printed, and the loop goes on to the next.
        final int N = mMsgListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
        	IMessageListener l = mMsgListeners.getBroadcastItem(i);
            if (l != null) {
                try {
                	l.onProcessSendingMessage(message);
                    
                } catch (RemoteException e) {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                	e.printStackTrace();
                }
            }
        }
        
        mMsgListeners.finishBroadcast();	    
	}
	
	// message sent
	synchronized void fireSentListeners(TextMessage message) {
        // Called by the sent callback while it holds the queue lock.
        final int N = mMsgListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
        	IMessageListener l = mMsgListeners.getBroadcastItem(i);
            if (l != null) {
                try {
                	l.onProcessSentMessage(message);
                    
                } catch (RemoteException e) {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                	e.printStackTrace();
                }
            }
        }
        
        mMsgListeners.finishBroadcast();
	}

	// message acked
	synchronized void fireAckedListeners(TextMessage message) {
        // Called by the receipt handler inside the queue lock, right after updateMessage.
        final int N = mMsgListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
        	IMessageListener l = mMsgListeners.getBroadcastItem(i);
            if (l != null) {
                try {
                	l.onProcessAckedMessage(message);
                    
                } catch (RemoteException e) {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                	e.printStackTrace();
                }
            }
        }
        
        mMsgListeners.finishBroadcast();	    
	}

	// message send time out
	synchronized void fireSendTimeoutListeners(TextMessage message) {
        // Called from wakeMsgQueue, still inside the queue lock, for each queued message that
        // passes its expiry.
        final int N = mMsgListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
        	IMessageListener l = mMsgListeners.getBroadcastItem(i);
            if (l != null) {
                try {
                	l.onProcessSendTimeoutMessage(message);
                    
                } catch (RemoteException e) {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                	e.printStackTrace();
                }
            }
        }
        
        mMsgListeners.finishBroadcast();		
	}
	
	// message receving
	synchronized void fireRecvListeners(TextMessage message) {
        // Every receive path calls this only when its notifyListeners argument is true.
        final int N = mMsgListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
        	IMessageListener l = mMsgListeners.getBroadcastItem(i);
            if (l != null) {
                try {
                	l.onProcessMessage(message);

                } catch (RemoteException e) {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                	e.printStackTrace();
                }
            }
        }
        
        mMsgListeners.finishBroadcast();
	}	
	
	// handle send message
	private void handleSendingMessage (String participant, Message message) {
		// set message
		String bid = message.getPacketID();
		// Turns an outgoing stanza into a TextMessage in state SENDING. The packet id becomes its
		// bid and the recipient address becomes its sender id.
		String jid = message.getTo();
		String messagebody = message.getBody();
		Date timeStamp = message.getStamp();
		
		
		TextMessage textMessage = new TextMessage(bid);
		textMessage.setParticipant(participant);
		textMessage.setSenderId(jid);
		textMessage.setBody(messagebody);
		textMessage.setTimeStamp(timeStamp);
		textMessage.setLocal(true);
		textMessage.setDirection(AppConstants.DIRECTION_OUTGOING);
		textMessage.setError(false);
		// The later saveMessage must run before the thread is woken, because a queue pass only
		// sees messages already in the map; listeners hear of the message last.
		textMessage.setSendState(TextMessage.SENDING);
		
		// set smack message
		textMessage.setSmackMessage(message);
		
		// persist
		saveMessage(textMessage);
		
		// notify session manager
		mSessionManager.handleTextMessageSend(message);
		
		// wake message queue
		mChatMgrAdapter.wakeMsgThread();
		
		// notification
		fireSendingListeners(textMessage);
	}
	
	// handle recv message
	final void handleRecvMessage (String participant, Message message, boolean notifyListeners) {
		// check exists
		if (TextMessageDao.getInstance(mService).existsByPacketId(message.getPacketID())) {
			// A packet id already in the text table means a redelivered stanza; nothing is stored
			// or announced.
			JeLog.d(TAG, "ingore repeated textmessage, pktID: " + message.getPacketID());
			return;
		}
		
		// set message
		String bid = message.getPacketID();
		
		String messagebody = message.getBody();
		
		// Smiley codes are replaced only in the stored body; the mention check below still reads
		// the stanza's own body.
		if (message.isSmiley()) {
			// replace smiley code
			messagebody = ChatHelper.replaceSmileyCodes(mService, messagebody);
		}

		
		TextMessage textMessage = new TextMessage(bid);
		textMessage.setParticipant(participant);
		textMessage.setBody(messagebody);
		textMessage.setTimeStamp(message.getStamp());
		textMessage.setLocal(message.isLocal());
		textMessage.setDirection(message.getDirection());
		// Copies of our own messages, marked by the message listener, are stored as ACKED.
		if (message.getDirection()==AppConstants.DIRECTION_FROM_SELF) {
			textMessage.setSendState(TextMessage.ACKED);
		}
		textMessage.setError(false);
		
		// group chat
		String sender = message.getFrom();
		// Room stanzas come from an address containing "@jeconference.". Only incoming ones are
		// checked for an @ mention of our bare address. A match flags both objects and saves the
		// packet id through saveRemindTime under the room's bare address.
		if (sender.contains("@jeconference.")) {
			// @ me
			// set to msg
			// ruler 1: is at jid
			if (message.getDirection() == AppConstants.DIRECTION_INCOMING
					&& ChatHelper.isAtMentionOf(mService, message.getBody(),
							StringUtils.parseBareAddress(mConnection.getUser()))) {
				message.setRemindMe(true);
				
				textMessage.setRemindMe(true);

				// set remind text
				PreferenceStore.saveRemindTime(mService, StringUtils.parseBareAddress(sender), message.getPacketID());
			}
			
			// set sender
			String senderId = StringUtils.parseSenderIdByRoom(sender);
			// The sender name is the vCard nickname when one exists, otherwise parseName of the
			// sender id.
			textMessage.setSenderId(senderId);
			String senderName = VcardHelper.getInstance(mService).getNickName(senderId);
			if (!TextUtils.isEmpty(senderName)) {
				textMessage.setSenderName(senderName);
			} 
			else {
				textMessage.setSenderName(StringUtils.parseName(senderId));
			}
		} 
		else {
			// One-to-one messages store empty sender fields, not null.
			textMessage.setSenderId("");
			textMessage.setSenderName("");
		}

		// catch current open chat
		if (!(mSessionManager.mCurrOpenChat != null 
				&& mSessionManager.mCurrOpenChat.equals(participant)) 
			&& !message.isLocal()) {
        	// This runs when the chat is not the one open on screen and the message is not our own
        	// copy. Unread is the inverse of processed, and the unread store gets 1 for an
        	// unprocessed message, 0 otherwise. When the chat is open, the rich message manager
        	// updates its state instead. A local copy for a closed chat changes nothing here.
        	textMessage.setUnread(!message.isProcessed());
        	UnreadMessageDao.getInstance(mService).upsertUnread(participant, message.isProcessed() ?  0 : 1);
		} else if (mSessionManager.mCurrOpenChat != null 
				&& mSessionManager.mCurrOpenChat.equals(participant)) {
			// update
			try {
				((CoreService) mService).richMessageManager.handleMessageStateById(participant);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		// save db 
		saveMessage(textMessage);
		
		// notify session manager
		if (notifyListeners) {
			// The session manager, remote listeners and vCard subscription run only when
			// notifyListeners is true; otherwise the message is only stored.
			mSessionManager.handleIncommingMessage(message);
			
			// notification
			fireRecvListeners(textMessage);

		// fetch vcard
			try {
				((CoreService)mService).vcardManager.subScribeVCard(sender.contains("@jeconference.")?StringUtils.parseSenderIdByRoom(sender):StringUtils.parseBareAddress(message.getFrom()));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		// Whatever notifyListeners is, a room participant with no stored subject triggers a room
		// lookup by jid.
		if(participant.contains("@jeconference")&&!ChatRoomProvider.getInstance(mService).hasSubject(participant)){
			try {
				((CoreService)mService).chatRoomManager.getChatRoomByJid(participant);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	
    /**
     * Stores a broadcast as a text message. Its body gets a second line made of the
     * send_broadcast_time string and the notice time formatted as yyyy/MM/dd HH:mm:ss in the
     * English locale. Our own broadcasts are skipped and there is no duplicate check. The session
     * manager is told even when listeners are not.
     */
    final void handleRecvBroadcastMessage (String participant, Message message, boolean notifyListeners) {
		// ignore broadcasts sent by ourselves
		if (message.getDirection() == AppConstants.DIRECTION_FROM_SELF) {
			JeLog.d(TAG, "ingore Broadcast body");
			return;
		}
		
		// set message
		String bid = message.getPacketID();
		
		String messagebody = message.getBody();

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
		
		TextMessage textMessage = new TextMessage(bid);
		textMessage.setParticipant(participant);
		textMessage.setBody(messagebody
				+ "\n" + mService.getResources().getString(R.string.send_broadcast_time) + formatter.format(message.getNoticeTime()));
		textMessage.setTimeStamp(message.getStamp());
		textMessage.setLocal(message.isLocal());
		textMessage.setDirection(message.getDirection());
		textMessage.setError(false);
		// Broadcasts keep null sender fields, unlike the empty strings used for one-to-one text.
		textMessage.setSenderId(null);
		textMessage.setSenderName(null);
		
		// save db 
		saveMessage(textMessage);
		
		// notify session manager
		mSessionManager.handleIncommingMessage(message);
		
		// notification
		if (notifyListeners) {
			fireRecvListeners(textMessage);
		}
	}    
    
	/**
	 * Handles a public-account push only when its extension is a PublicEvent2; anything else is
	 * ignored. When the stanza body is empty, the body comes from the event payload. It is written
	 * back into the stanza, so the session manager sees it too.
	 */
	public void handleRecvPushMessage(Message message, boolean notifyListeners) {
		PacketExtension pe = message.getExtension(
				"jeEvent", "http://ejiahe.com/eim/public");
		String body = message.getBody();
		// The participant here is the full sender address, not its bare form as in the other
		// handlers.
		String participant = message.getFrom();
		String bid = message.getPacketID();
		
		if (pe instanceof PublicEvent2) {
			PublicEvent2 publicEvent = (PublicEvent2)pe;
			if (TextUtils.isEmpty(message.getBody())) {
				body = publicEvent.getPayload();
			}else{
				body = message.getBody();
			}
			message.setBody(body);
			// check exists
			if (TextMessageDao.getInstance(mService).existsByPacketId(message.getPacketID())) {
				JeLog.d(TAG, "ingore repeated textmessage, pktID: " + message.getPacketID());
				return;
			}
			
			String messagebody = body;
			
			if (message.isSmiley()) {
				// replace smiley code
				messagebody = ChatHelper.replaceSmileyCodes(mService, messagebody);
			}
			
			TextMessage textMessage = new TextMessage(bid);
			textMessage.setParticipant(participant);
			textMessage.setBody(messagebody);
			textMessage.setTimeStamp(message.getStamp());
			// Pushes are stored as not local, while the unread check below reads the stanza's own
			// isLocal flag.
			textMessage.setLocal(false);
			textMessage.setDirection(message.getDirection());
			if (message.getDirection()==AppConstants.DIRECTION_FROM_SELF) {
				textMessage.setSendState(TextMessage.ACKED);
			}
			textMessage.setError(false);
			textMessage.setSenderId(null);
			textMessage.setSenderName(null);

			// catch current open chat
			if (!(mSessionManager.mCurrOpenChat != null 
					&& mSessionManager.mCurrOpenChat.equals(participant)) 
				&& !message.isLocal()) {
	        	textMessage.setUnread(!message.isProcessed());
	        	UnreadMessageDao.getInstance(mService).upsertUnread(participant, message.isProcessed() ?  0 : 1);
			} else if (mSessionManager.mCurrOpenChat != null 
					&& mSessionManager.mCurrOpenChat.equals(participant)) {
				// update
				try {
					((CoreService) mService).richMessageManager.handleMessageStateById(participant);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			
			// save db 
			saveMessage(textMessage);
			
			// notify session manager
			if (notifyListeners) {
				mSessionManager.handleIncommingMessage(message);
				
				// notification
				fireRecvListeners(textMessage);
			}
		}
	}
	
	/**
	 * Acts only when the rich extension found on the stanza is a ChatExtension. The body is the
	 * ChatExtension entry for the app locale's language-country tag, for example "en-US", with the
	 * default body as fallback; it is copied into the stanza. Notify messages take the system
	 * message path. Anything else is stored as text the same way handleRecvMessage does it, with
	 * our own copies refiled under the recipient.
	 */
	public void handleSessionMessage(Message message, boolean notifyListeners) {
		PacketExtension pe = message.getExtension("x", "je:x:richMsg");
		String sender = message.getFrom();
		String bid = message.getPacketID();
		
		if(pe instanceof ChatExtension){
			ChatExtension chatExtension = (ChatExtension)pe;
			Locale locale = ConfigUtils.getLocale(mService);
			String languageTag = locale.getLanguage()+"-"+locale.getCountry();
			String messagebody = chatExtension.getBodies().get(languageTag);
			if (TextUtils.isEmpty(messagebody)) {
				messagebody = chatExtension.getBody();
			}
			message.setBody(messagebody);
			
			message.getFromOri();

			// An unknown visitor address triggers a temporary vCard request for that single jid.
			if(sender.contains("@jevisitor")){
				if(!VcardHelper.getInstance(mService).hasJid(sender)){
					List<String> jids = new ArrayList<String>();
					jids.add(sender);
					try {
						((CoreService)mService).vcardManager.getTempVcard(new JeMap(jids), true, "jid");
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
			
			if(message.isNotifyMsg()){
				// check exists
				if (SystemMessageStore.getInstance(mService).exists(message.getPacketID())) {
					// System messages are checked for duplicates in the system message store, not
					// the text table.
					JeLog.d(TAG, "ingore repeated textmessage, pktID: " + message.getPacketID());
					return;
				}
				// Save SystemMessage to db
				SystemMessage systemMessage = new SystemMessage(message.getPacketID());
				// The sender address fills both the group jid and the sender fields.
				systemMessage.setGroupJid(sender);
				systemMessage.setBody(messagebody);
				systemMessage.setTimeStamp(message.getStamp());
				systemMessage.setReceiver(message.getTo());
				systemMessage.setSender(sender);
				
				// @ mention
				// ruler 1: is at jid
				if (ChatHelper.isAtMentionOf(mService, message.getBody(),
						StringUtils.parseBareAddress(mConnection.getUser()))) {
					systemMessage.setRemindMe(true);
					// set remind text
					PreferenceStore.saveRemindTime(mService, StringUtils.parseBareAddress(message.getFrom()), message.getPacketID());
				}
				
				// create or update
				if (message.isShowInRecent() && !SessionStore.getInstance(mService).exists(message.getFrom())) {
					((CoreService)mService).sessionManager.createRemindSession(systemMessage);
				} else if (message.isShowInRecent()) {
					// With showInRecent, a sender without a session gets a new remind session and
					// one with a session has it updated; without the flag no session is touched.
					SessionStore.getInstance(mService).updateFromSystemMessage(systemMessage);
				}
				
				// A room without a stored subject is looked up. Otherwise the session's
				// participant name is set to whatever ChatRoomProvider returns for that address,
				// for room and non-room senders alike.
				if(message.getFrom().contains("@jeconference")&&!ChatRoomProvider.getInstance(mService).hasSubject(message.getFrom())){
					try {
						((CoreService)mService).chatRoomManager.getChatRoomByJid(message.getFrom());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					// update session sender.
					String subject = ChatRoomProvider.getInstance(mService).getRoomSubject(message.getFrom());
					SessionStore.getInstance(mService).updateParticipantName(message.getFrom(), subject);
				}
				
				// catch current open chat
				if (!(mSessionManager.mCurrOpenChat != null 
						&& mSessionManager.mCurrOpenChat.equals(message.getFrom()))){
		        	// For a chat not open on screen, unread follows isRequest when notifying and
		        	// is the inverse of isProcessed when not. Either way the store gets 1 for
		        	// unread and 0 otherwise.
		        	if (notifyListeners) {
		        		systemMessage.setUnread(message.isRequest());
		        		UnreadMessageDao.getInstance(mService).upsertUnread(message.getFrom(), message.isRequest() ?  1:0);
		        	}
		        	else{
		        		systemMessage.setUnread(!message.isProcessed());
		        		UnreadMessageDao.getInstance(mService).upsertUnread(message.getFrom(), message.isProcessed() ?  0:1);
		        	}
				}
				
				// save db
				BaseMessageHelper.getInstance(mService).addMessage(systemMessage, systemMessage.getSender());
				// The row goes to the shared message table first, then to the system message
				// store.
				SystemMessageStore.getInstance(mService).saveSystemMessage(systemMessage);
				
				// notify
				if(message.getFrom().contains("@jeconference")){
					((CoreService)mService).chatRoomManager.fireSystemMessageListeners(systemMessage);
				} else {
					// Room senders notify the chat room manager; any other sender notifies that
					// sender's offline transfer.
					try {
						((CoreService)mService).offlineTransferManager.getTransfer(message.getFrom())
								.fireSystemMessageListeners(systemMessage);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
			else{
				// check exists
				if (TextMessageDao.getInstance(mService).existsByPacketId(message.getPacketID())) {
					// Text duplicates are checked against the text table, as in handleRecvMessage.
					JeLog.d(TAG, "ingore repeated textmessage, pktID: " + message.getPacketID());
					return;
				}
				// set bdoy
				if (message.isSmiley()) {
					// replace smiley code
					messagebody = ChatHelper.replaceSmileyCodes(mService, messagebody);
				}
				// Same self-copy rule as the message listener: our bare address from any resource
				// means local and from self, and the message is filed under the recipient's bare
				// address.
				String resource = StringUtils.parseResource(message.getFrom());
				String jid = StringUtils.parseBareAddress(message.getFrom());
				if(jid.equals(StringUtils.parseBareAddress(mConnection.getUser())) && resource.equals(StringUtils.parseResource(mConnection.getUser()))){
					message.setIsLocal(true);
					message.setDirection(AppConstants.DIRECTION_FROM_SELF);
					sender = StringUtils.parseBareAddress(message.getTo());
				}
				
				if(jid.equals(StringUtils.parseBareAddress(mConnection.getUser())) && !resource.equals(StringUtils.parseResource(mConnection.getUser()))){
					message.setIsLocal(true);
					message.setDirection(AppConstants.DIRECTION_FROM_SELF);
					sender = StringUtils.parseBareAddress(message.getTo());
				}
				
				// Save TextMessage to db
				TextMessage textMessage = new TextMessage(bid);
				textMessage.setParticipant(sender);
				textMessage.setBody(messagebody);
				textMessage.setTimeStamp(message.getStamp());
				
				// group chat
				if (sender.contains("@jeconference.")) {
					// @ me
					// set to msg
					// ruler 1: is at jid
					if (message.getDirection() == AppConstants.DIRECTION_INCOMING
							&& ChatHelper.isAtMentionOf(mService, message.getBody(),
									StringUtils.parseBareAddress(mConnection.getUser()))) {
						message.setRemindMe(true);
						
						textMessage.setRemindMe(true);

						// set remind text
						PreferenceStore.saveRemindTime(mService, StringUtils.parseBareAddress(sender), message.getPacketID());

					}
					
					// set sender
					String senderId = StringUtils.parseSenderIdByRoom(sender);
					textMessage.setSenderId(senderId);
					String senderName = VcardHelper.getInstance(mService).getNickName(senderId);
					if (!TextUtils.isEmpty(senderName)) {
						// has setting remark name
						textMessage.setSenderName(senderName);
					} 
					else {
						textMessage.setSenderName(StringUtils.parseName(senderId));
					}
				}else {
					textMessage.setSenderId("");
					textMessage.setSenderName("");
				}
				textMessage.setLocal(message.isLocal());
				textMessage.setDirection(message.getDirection());
				if (message.getDirection()==AppConstants.DIRECTION_FROM_SELF) {
					textMessage.setSendState(TextMessage.ACKED);
				}
				textMessage.setError(false);
				
				// catch current open chat
				if (!(mSessionManager.mCurrOpenChat != null 
						&& mSessionManager.mCurrOpenChat.equals(sender)) 
					&& !message.isLocal()) {
		        	textMessage.setUnread(!message.isProcessed());
		        	UnreadMessageDao.getInstance(mService).upsertUnread(sender, message.isProcessed() ?  0 : 1);
				} else if (mSessionManager.mCurrOpenChat != null 
						&& mSessionManager.mCurrOpenChat.equals(sender)) {
					// update
					try {
						((CoreService) mService).richMessageManager.handleMessageStateById(sender);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				
				// save db
				saveMessage(textMessage);
				
				// notify session manager
				if (notifyListeners) {
					// Rich text goes to handleSessionTextRecv with the extension, instead of
					// handleIncommingMessage.
					mSessionManager.handleSessionTextRecv(message, chatExtension);
					
					// notification
					fireRecvListeners(textMessage);
				}
				
				// A room participant with no stored subject triggers a room lookup, whatever
				// notifyListeners is.
				if(sender.contains("@jeconference")&&!ChatRoomProvider.getInstance(mService).hasSubject(sender)){
					try {
						((CoreService)mService).chatRoomManager.getChatRoomByJid(sender);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Same flow as the one-argument overload, for an extension the caller already parsed and with
	 * the caller's notifyListeners flag. The chosen body is not copied into the stanza here, so
	 * the mention checks and the session manager read the stanza's own body.
	 */
	public void handleSessionMessage(Message message, ChatExtension chatExtension, boolean notifyListeners) {
		message.getFromOri();
		String sender = message.getFrom();
		String bid = message.getPacketID();
		
		Locale locale = ConfigUtils.getLocale(mService);
		String languageTag = locale.getLanguage()+"-"+locale.getCountry();
		String messagebody = chatExtension.getBodies().get(languageTag);
		if (TextUtils.isEmpty(messagebody)) {
			messagebody = chatExtension.getBody();
		}

		// An unknown visitor address triggers a temporary vCard request, as in the other overload.
		if(sender.contains("@jevisitor")){
			if(!VcardHelper.getInstance(mService).hasJid(sender)){
				List<String> jids = new ArrayList<String>();
				jids.add(sender);
				try {
					((CoreService)mService).vcardManager.getTempVcard(new JeMap(jids), true, "jid");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		
		if(message.isNotifyMsg()){
			// check exists
			if (SystemMessageStore.getInstance(mService).exists(message.getPacketID())) {
				// Duplicates are checked against the system message store before anything is
				// written.
				JeLog.d(TAG, "ingore repeated textmessage, pktID: " + message.getPacketID());
				return;
			}
			// Save SystemMessage to db
			SystemMessage systemMessage = new SystemMessage(message.getPacketID());
			systemMessage.setGroupJid(sender);
			systemMessage.setBody(messagebody);
			systemMessage.setTimeStamp(message.getStamp());
			systemMessage.setReceiver(message.getTo());
			systemMessage.setSender(sender);
			
			// @ mention
			// ruler 1: is at jid
			if (ChatHelper.isAtMentionOf(mService, message.getBody(),
					StringUtils.parseBareAddress(mConnection.getUser()))) {
				systemMessage.setRemindMe(true);
				// set remind text
				PreferenceStore.saveRemindTime(mService, StringUtils.parseBareAddress(message.getFrom()), message.getPacketID());
			}
			
			// create or update
			if (message.isShowInRecent() && !SessionStore.getInstance(mService).exists(message.getFrom())) {
				((CoreService)mService).sessionManager.createRemindSession(systemMessage);
			} else if (message.isShowInRecent()) {
				SessionStore.getInstance(mService).updateFromSystemMessage(systemMessage);
			}
			
			if(message.getFrom().contains("@jeconference")&&!ChatRoomProvider.getInstance(mService).hasSubject(message.getFrom())){
				try {
					((CoreService)mService).chatRoomManager.getChatRoomByJid(message.getFrom());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				// update session sender.
				String subject = ChatRoomProvider.getInstance(mService).getRoomSubject(message.getFrom());
				SessionStore.getInstance(mService).updateParticipantName(message.getFrom(), subject);
			}
			
			// catch current open chat
			if (!(mSessionManager.mCurrOpenChat != null 
					&& mSessionManager.mCurrOpenChat.equals(message.getFrom()))){
	        	// When notifying, unread follows isRequest; otherwise it is the inverse of
	        	// isProcessed.
	        	if (notifyListeners) {
	        		systemMessage.setUnread(message.isRequest());
	        		UnreadMessageDao.getInstance(mService).upsertUnread(message.getFrom(), message.isRequest() ?  1:0);
	        	}
	        	else{
	        		systemMessage.setUnread(!message.isProcessed());
	        		UnreadMessageDao.getInstance(mService).upsertUnread(message.getFrom(), message.isProcessed() ?  0:1);
	        	}
			}
			
			// save db
			BaseMessageHelper.getInstance(mService).addMessage(systemMessage, systemMessage.getSender());
			SystemMessageStore.getInstance(mService).saveSystemMessage(systemMessage);
			
			// notify
			if(message.getFrom().contains("@jeconference")){
				((CoreService)mService).chatRoomManager.fireSystemMessageListeners(systemMessage);
			} else {
				try {
					((CoreService)mService).offlineTransferManager.getTransfer(message.getFrom())
							.fireSystemMessageListeners(systemMessage);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		else{
			// check exists
			if (TextMessageDao.getInstance(mService).existsByPacketId(message.getPacketID())) {
				// Text duplicates are checked against the text table before the body and sender
				// are worked out.
				JeLog.d(TAG, "ingore repeated textmessage, pktID: " + message.getPacketID());
				return;
			}
			// set bdoy
			if (message.isSmiley()) {
				// replace smiley code
				messagebody = ChatHelper.replaceSmileyCodes(mService, messagebody);
			}
			
			String resource = StringUtils.parseResource(message.getFrom());
			String jid = StringUtils.parseBareAddress(message.getFrom());
			
			// From our bare address with this resource or another, the message is our own copy and
			// is refiled under the recipient.
			if(jid.equals(StringUtils.parseBareAddress(mConnection.getUser())) && resource.equals(StringUtils.parseResource(mConnection.getUser()))){
				message.setIsLocal(true);
				message.setDirection(AppConstants.DIRECTION_FROM_SELF);
				sender = StringUtils.parseBareAddress(message.getTo());
			}
			
			if(jid.equals(StringUtils.parseBareAddress(mConnection.getUser())) && !resource.equals(StringUtils.parseResource(mConnection.getUser()))){
				message.setIsLocal(true);
				message.setDirection(AppConstants.DIRECTION_FROM_SELF);
				sender = StringUtils.parseBareAddress(message.getTo());
			}
			
			// Save TextMessage to db
			TextMessage textMessage = new TextMessage(bid);
			textMessage.setParticipant(sender);
			textMessage.setBody(messagebody);
			textMessage.setTimeStamp(message.getStamp());
			
			// group chat
			if (sender.contains("@jeconference.")) {
				// @ me
				// set to msg
				// ruler 1: is at jid
				if (message.getDirection() == AppConstants.DIRECTION_INCOMING
						&& ChatHelper.isAtMentionOf(mService, message.getBody(),
								StringUtils.parseBareAddress(mConnection.getUser()))) {
					message.setRemindMe(true);
					
					textMessage.setRemindMe(true);

					// set remind text
					PreferenceStore.saveRemindTime(mService, StringUtils.parseBareAddress(sender), message.getPacketID());

				}
				
				// set sender
				String senderId = StringUtils.parseSenderIdByRoom(sender);
				textMessage.setSenderId(senderId);
				String senderName = VcardHelper.getInstance(mService).getNickName(senderId);
				if (!TextUtils.isEmpty(senderName)) {
					// has setting remark name
					textMessage.setSenderName(senderName);
				} 
				else {
					textMessage.setSenderName(StringUtils.parseName(senderId));
				}
			}else {
				textMessage.setSenderId("");
				textMessage.setSenderName("");
			}
			textMessage.setLocal(message.isLocal());
			textMessage.setDirection(message.getDirection());
			if (message.getDirection()==AppConstants.DIRECTION_FROM_SELF) {
				textMessage.setSendState(TextMessage.ACKED);
			}
			textMessage.setError(false);
			
			// catch current open chat
			if (!(mSessionManager.mCurrOpenChat != null 
					&& mSessionManager.mCurrOpenChat.equals(sender)) 
				&& !message.isLocal()) {
	        	textMessage.setUnread(!message.isProcessed());
	        	UnreadMessageDao.getInstance(mService).upsertUnread(sender, message.isProcessed() ?  0 : 1);
			} else if (mSessionManager.mCurrOpenChat != null 
					&& mSessionManager.mCurrOpenChat.equals(sender)) {
				// update
				try {
					((CoreService) mService).richMessageManager.handleMessageStateById(sender);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			
			// save db
			saveMessage(textMessage);
			
			// notify session manager
			if (notifyListeners) {
				// Session manager and listeners are told only when notifyListeners is true; the
				// stored row is written either way.
				mSessionManager.handleSessionTextRecv(message, chatExtension);
				
				// notification
				fireRecvListeners(textMessage);
			}
			
			if(sender.contains("@jeconference")&&!ChatRoomProvider.getInstance(mService).hasSubject(sender)){
				try {
					((CoreService)mService).chatRoomManager.getChatRoomByJid(sender);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Stores a notify message as a SystemMessage unless the shared message table already holds its
	 * packet id. A jemessage state extension, when present, sets the request and show-in-recent
	 * flags first, because the session and unread steps below read them. The remaining steps match
	 * the system path of handleSessionMessage, using the stanza's own body.
	 */
	public void handleSystemMessage(Message message, boolean notifyListeners) {
		if(!BaseMessageHelper.getInstance(mService).exists(
				message.getPacketID())){
			if(message.getExtension("jeEvent", "http://ejiahe.com/eim/jemessage/state")!=null){
				ProcessedStateEvent stateEvent = (ProcessedStateEvent)message.getExtension("jeEvent", "http://ejiahe.com/eim/jemessage/state");
				message.setRequest(stateEvent.isRequested());
				message.setShowInRecent(stateEvent.isShowInRecent());
			}
			// Save SystemMessage to db
			SystemMessage systemMessage = new SystemMessage(message.getPacketID());
			// The sender address fills both the group jid and the sender fields, as in the rich
			// system path.
			systemMessage.setGroupJid(message.getFrom());
			systemMessage.setBody(message.getBody());
			systemMessage.setTimeStamp(message.getStamp());
			systemMessage.setReceiver(message.getTo());
			systemMessage.setSender(message.getFrom());
			
			// @ mention
			// ruler 1: is at jid
			if (ChatHelper.isAtMentionOf(mService, message.getBody(),
					StringUtils.parseBareAddress(mConnection.getUser()))) {
				systemMessage.setRemindMe(true);
				// set remind text
				PreferenceStore.saveRemindTime(mService, StringUtils.parseBareAddress(message.getFrom()), message.getPacketID());
			}
			
			// create or update
			if (message.isShowInRecent() && !SessionStore.getInstance(mService).exists(message.getFrom())) {
				((CoreService)mService).sessionManager.createRemindSession(systemMessage);
			} else if (message.isShowInRecent()) {
				// Sessions change only when showInRecent is set: they are created for a new sender
				// and updated for an existing one.
				SessionStore.getInstance(mService).updateFromSystemMessage(systemMessage);
			}
			
			if(message.getFrom().contains("@jeconference")&&!ChatRoomProvider.getInstance(mService).hasSubject(message.getFrom())){
				try {
					((CoreService)mService).chatRoomManager.getChatRoomByJid(message.getFrom());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				// update session sender.
				String subject = ChatRoomProvider.getInstance(mService).getRoomSubject(message.getFrom());
				SessionStore.getInstance(mService).updateParticipantName(message.getFrom(), subject);
			}
			
			// catch current open chat
			if (!(mSessionManager.mCurrOpenChat != null 
					&& mSessionManager.mCurrOpenChat.equals(message.getFrom()))){
	        	// For a chat not open on screen, unread follows isRequest when notifying;
	        	// otherwise a processed stanza stores 0 and an unprocessed one 1.
	        	if (notifyListeners) {
	        		systemMessage.setUnread(message.isRequest());
	        		UnreadMessageDao.getInstance(mService).upsertUnread(message.getFrom(), message.isRequest() ?  1:0);
	        	}
	        	else{
	        		systemMessage.setUnread(!message.isProcessed());
	        		UnreadMessageDao.getInstance(mService).upsertUnread(message.getFrom(), message.isProcessed() ?  0:1);
	        	}
			}
			
			// save db
			BaseMessageHelper.getInstance(mService).addMessage(systemMessage, systemMessage.getSender());
			SystemMessageStore.getInstance(mService).saveSystemMessage(systemMessage);
			
			// notify
			if(message.getFrom().contains("@jeconference")){
				((CoreService)mService).chatRoomManager.fireSystemMessageListeners(systemMessage);
			} else {
				// Non-room senders are announced through the offline transfer looked up by their
				// address.
				try {
					((CoreService)mService).offlineTransferManager.getTransfer(message.getFrom())
							.fireSystemMessageListeners(systemMessage);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
