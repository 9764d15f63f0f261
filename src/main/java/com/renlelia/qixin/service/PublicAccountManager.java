/*
 * Keeps the local public-account data in step with the server and turns pushed public-account
 * messages into stored chat messages. A packet listener set up in the constructor routes each
 * matching incoming message to handlePublicAccountMessageRecv. There, account events update the
 * account, recent-contact and session-name stores, delete events remove an account, and content
 * events become TextMessage rows. AIDL calls fetch account lists, presences and subscribers with
 * blocking IQ requests that wait up to 10 or 15 seconds. Registered IPushMessageListener callbacks
 * hear of received messages and account changes through one shared callback list.
 */
package com.renlelia.qixin.service;

import android.content.Context;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.renlelia.qixin.CoreService;
import com.renlelia.qixin.protocol.GetPresencesIQ2;
import com.renlelia.qixin.protocol.GetPublicAccountIQ;
import com.renlelia.qixin.protocol.GetPublicAccountsIQ;
import com.renlelia.qixin.protocol.GetSubscribersIQ;
import com.renlelia.qixin.protocol.PublicAccountDeleteEvent;
import com.renlelia.qixin.protocol.PublicAccountEvent;
import com.renlelia.qixin.protocol.PublicAccountRoleEvent;
import com.renlelia.qixin.protocol.PublicEvent;
import com.renlelia.qixin.protocol.PublicEvent2;
import com.renlelia.qixin.providers.BaseMessageHelper;
import com.renlelia.qixin.providers.PublicAccountDao;
import com.renlelia.qixin.providers.RecentContactDao;
import com.renlelia.qixin.providers.SessionStore;
import com.renlelia.qixin.providers.TextMessageDao;
import com.renlelia.qixin.providers.UnreadMessageDao;
import com.renlelia.qixin.providers.UserDataProvider;
import com.renlelia.qixin.service.aidl.IPublicAccountManager;
import com.renlelia.qixin.service.aidl.IPushMessageListener;
import com.renlelia.qixin.utils.AppConstants;
import com.renlelia.qixin.utils.ChatHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Binder implementation of IPublicAccountManager; the Context passed in is cast to CoreService
 * when a message is received, so it must be that service.
 */
public class PublicAccountManager extends IPublicAccountManager.Stub {
    private static final String TAG = PublicAccountManager.class.getSimpleName();


    private XMPPConnection mConnection;
    private Context mService;

    /**
     * Remote listeners for both pushed messages and account changes; RemoteCallbackList allows
     * only one broadcast at a time, which is why both fire methods are synchronized on this
     * object.
     */
    private final RemoteCallbackList<IPushMessageListener> mMsgListeners =
            new RemoteCallbackList<IPushMessageListener>();

    public PublicAccountManager(Context service, XMPPConnection connecton) {
        this.mService = service;
        this.mConnection = connecton;

        // Accepts only Message packets of type normal or chat that carry a jeEvent extension in
        // the public namespace; IQ, presence and other message types are ignored.
        PacketFilter pfilter = new PacketFilter() {
            @Override
            public boolean accept(Packet packet) {
                if (packet instanceof Message) {
                    Message message = (Message) packet;
                    Message.Type type = message.getType();
                    if (type == Message.Type.normal || type == Message.Type.chat) {
                        if (message.getExtension("jeEvent", "http://ejiahe.com/eim/public") != null) {
                            return true;
                        }
                    }
                }
                return false;
            }
        };

        mConnection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                Message message = (Message) packet;
                handlePublicAccountMessageRecv(message);
            }
        }, pfilter);

    }


    /**
     * Dispatches on the class of the jeEvent extension. Account events store the accounts, add
     * them to recent contacts and refresh session titles, then notify listeners with the event's
     * action type. Delete events remove the account and notify with action 3, and role events are
     * dropped. PublicEvent2 and PublicEvent go to handleRecvMessage with isSent true, so they also
     * reach the session manager and listeners.
     */
    protected void handlePublicAccountMessageRecv(Message message) {

        PacketExtension pe = message.getExtension("jeEvent", "http://ejiahe.com/eim/public");
        if (pe instanceof PublicAccountEvent) {
            PublicAccountEvent accountEvent = (PublicAccountEvent) pe;
            List<PublicAccount> accounts = accountEvent.getAccounts();
            PublicAccountDao.getInstance(mService).insertAll(accounts);
            for (PublicAccount account : accounts) {
                RecentContactDao.getInstance(mService).insertJid(account.getJid());
                // The participant name is rewritten only when the stored one is empty or differs,
                // e.g. stored News against pushed Daily News updates it, while equal names cause
                // no write.
                if (!TextUtils.isEmpty(account.getJid()) && PublicAccountDao.getInstance(mService).hasJid(account.getJid())) {
                    String newName = account.getName();
                    String oldName = SessionStore.getInstance(mService).getParticipantName(account.getJid());
                    if (TextUtils.isEmpty(oldName) || !oldName.equals(newName)) {
                        SessionStore.getInstance(mService).updateParticipantName(account.getJid(), newName);
                    }
                }
            }

            firePublicAccountListeners(accountEvent.getActionType());
        } else if (pe instanceof PublicAccountRoleEvent) {
            // role events need no handling here
        } else if (pe instanceof PublicAccountDeleteEvent) {
            PublicAccountDeleteEvent deleteEvent = (PublicAccountDeleteEvent) pe;
            String deleteJid = deleteEvent.getJid();
            deletePublicAccountData(deleteJid);
            firePublicAccountListeners(3);
        } else if(pe instanceof PublicEvent2){
            handleRecvMessage(message,true);
        } else if (pe instanceof PublicEvent) {
            handleRecvMessage(message,true);
        }
    }

    /**
     * Blocks for up to 10 seconds, returns nothing and writes its results into the local stores.
     * Type 1 resyncs every account, and type 2 fetches and stores only the jids in params; any
     * other type does nothing. A null reply (timeout) or an ERROR reply leaves the stores
     * untouched.
     */
    @Override
    public void getPublicAccounts(List<String> params, int type) {
        if (type == 1) {
            GetPublicAccountsIQ pai = new GetPublicAccountsIQ();
            pai.setReturnType("full");
            pai.setTo("jepublic." + mConnection.getServiceName());
            IQ reply = ChatHelper.sendIqSyncWithTimeout(mConnection, pai, IQ.Type.SET, 10000);
            if (reply == null || reply.getType() == IQ.Type.ERROR) {
                return;
            }

            GetPublicAccountsIQ rpai = (GetPublicAccountsIQ) reply;
            List<PublicAccount> accountList = rpai.getAccounts();
            Map<String, Map<String, String>> accountAttributes=rpai.getAccountAttributes();
            List<String> localAccountId = PublicAccountDao.getInstance(mService).getAllJids();
            // Reconciles local jids with the reply: a jid absent from the attribute map is deleted
            // from both stores. Every other jid not containing customerservice@jepublic is also
            // dropped from recent contacts, to be re-added below if the reply lists it. Example:
            // local {a, b}, server {a} ends with a in recent contacts and b gone from both stores.
            for (String accountId : localAccountId) {
                if (!accountAttributes.containsKey(accountId)) {
                    deletePublicAccountData(accountId);
                }

                if(!accountId.contains("customerservice@jepublic")&&RecentContactDao.getInstance(mService).hasJid(accountId)){
                    RecentContactDao.getInstance(mService).deleteJid(accountId);
                }
            }

            for (PublicAccount pa : accountList) {
                RecentContactDao.getInstance(mService).insertJid(pa.getJid());

                PublicAccountDao.getInstance(mService).insert(pa);

                if (!TextUtils.isEmpty(pa.getJid()) && SessionStore.getInstance(mService)
                        .exists(pa.getJid())) {
                    // update single chat session's name
                    String newName = pa.getName();
                    String oldName = SessionStore.getInstance(mService).
                            getParticipantName(pa.getJid());

                    if (TextUtils.isEmpty(oldName) || ! oldName.equals(newName)) {
                        SessionStore.getInstance(mService).updateParticipantName(pa.getJid(), newName);
                    }
                }
            }
        } else if (type == 2) {
            // Unlike type 1, no local account is deleted and no session name is refreshed.
            GetPublicAccountIQ pai = new GetPublicAccountIQ();
            pai.setTo("jepublic." + mConnection.getServiceName());
            pai.setJids(params);
            pai.setReturnType("full");
            IQ reply = ChatHelper.sendIqSyncWithTimeout(mConnection, pai, IQ.Type.SET, 10000);
            if (reply == null || reply.getType() == IQ.Type.ERROR) {
                return;
            }

            List<PublicAccount> accountList = ((GetPublicAccountIQ) reply).getAccounts();

            PublicAccountDao.getInstance(mService).insertAll(accountList);

            for (PublicAccount pa : accountList) {
                RecentContactDao.getInstance(mService).insertJid(pa.getJid());
            }
        }
    }

    /**
     * Writes changed presence statuses from the server back to stored accounts. Each stored
     * account is matched by equal jid against the reply keys; reply jids without a stored account
     * are ignored, and an unchanged status causes no write. Example: stored x with status 0 and
     * reply {x: 1} sets and persists 1.
     */
    @Override
    public void getPublicAccountPresences(List<String> list) {
        GetPresencesIQ2 pi = new GetPresencesIQ2();
        pi.setTo("jepublic." + mConnection.getServiceName());
        pi.setJids(list);
        IQ reply = ChatHelper.sendIqSyncWithTimeout(mConnection, pi, IQ.Type.SET, 10000);
        if (reply == null || reply.getType() == IQ.Type.ERROR) {
            return;
        } else {
            GetPresencesIQ2 presencesIQ2 = (GetPresencesIQ2) reply;
            Map<String, Integer> presenceMap = presencesIQ2.getPresences();
            List<PublicAccount> accountList = PublicAccountDao.getInstance(mService).getAll();
            for (PublicAccount pa : accountList) {
                Set<String> imids = presenceMap.keySet();
                for (String imid : imids) {
                    if (pa != null && pa.getJid() != null && imid != null && pa.getJid().equals(imid)) {
                        if (pa.getStatus() != presenceMap.get(imid)) {
                            pa.setStatus(presenceMap.get(imid));
                            PublicAccountDao.getInstance(mService).updateStatus(imid, presenceMap.get(imid));
                        }
                        // Map keys are unique, so the scan for this account stops at its first
                        // match.
                        break;
                    }
                }
            }
            presenceMap.clear();
        }
    }


    /**
     * Uses a GET IQ with a 15 second wait; anything but a RESULT reply, including a timeout,
     * yields a new empty list, and nothing is stored locally.
     */
    @Override
    public List<PublicSubscriber> getSubscribers(String id) {
        GetSubscribersIQ si = new GetSubscribersIQ();
        si.setTo("jepublic." + mConnection.getServiceName());
        si.setPublicAccountJid(id);

        List<PublicSubscriber> subscribers = new ArrayList<PublicSubscriber>();
        IQ reply = ChatHelper.sendIqSyncWithTimeout(mConnection, si, IQ.Type.GET, 15000);
        if (reply == null || reply.getType() != IQ.Type.RESULT) {
            return subscribers;
        }
        GetSubscribersIQ rsi = (GetSubscribersIQ) reply;
        return rsi.getSubscribers();
    }

    /**
     * Answers from the local store only, with no server request.
     */
    @Override
    public PublicAccount getPublicAccount(String jid){
        return  PublicAccountDao.getInstance(mService).getByJid(jid);
    }

    /**
     * Text comes from the PublicEvent2 payload or, for PublicEvent, from the message content, and
     * is also written into the body of the Message later handed to the session manager. Messages
     * with a stored packet ID or empty text are dropped. isSent governs only the final hand-off to
     * the session manager and listeners; storage and unread bookkeeping happen either way.
     */
    public void handleRecvMessage(Message message, boolean isSent) {
        PacketExtension packetExtension = message.getExtension("jeEvent", "http://ejiahe.com/eim/public");
        String text = "";
        String participant = message.getFrom();
        String packetId = message.getPacketID();
        if (packetExtension instanceof PublicEvent2) {
            message.setBody(((PublicEvent2) packetExtension).getPayload());
            text = ((PublicEvent2) packetExtension).getPayload();
        } else if (packetExtension instanceof PublicEvent) {
            // A PublicEvent message that already has a body is logged and skipped; only body-less
            // ones are stored.
            if (!TextUtils.isEmpty(message.getBody())) {
                Log.d(TAG, "handleRecvMessage " + message.getPacketID() + " " + message.getBody());
                return;
            }
            message.setBody(message.getContent());
            text = message.getContent();

            // An enabled PublicEvent returns here after its body was set, so it is neither stored
            // nor broadcast.
            if (((PublicEvent) packetExtension).isEnabled()) {
                JeLog.d(TAG, "isConsult return");
                return;
            }
        }

        // De-duplicates by packet ID, so a redelivered message is not stored or counted unread
        // twice.
        if (TextMessageDao.getInstance(mService).existsByPacketId(message.getPacketID())) {
            return;
        }

        if (!TextUtils.isEmpty(text)) {
            String tempText = text;
            if (message.isSmiley()) {
                tempText = ChatHelper.replaceSmileyCodes(mService, tempText);
            }
            TextMessage msg = new TextMessage(packetId);
            msg.setParticipant(participant);
            msg.setBody(tempText);
            msg.setTimeStamp(message.getStamp());
            msg.setLocal(false);
            msg.setDirection(message.getDirection());

            if (message.getDirection() == AppConstants.DIRECTION_OUTGOING) {
                msg.setSendState(3);
            }

            msg.setError(false);
            //自己的sender id和对方的id
            msg.setSenderId(null);
            msg.setSenderName(null);
            if (((CoreService) mService).sessionManager.mCurrOpenChat == null ||
                    (!((CoreService) mService).sessionManager.mCurrOpenChat
                            .equals(StringUtils.parseBareAddress(participant)) && !msg.isLocal())) {
                // not in current chat
                //当前会话不是当前聊天session
                msg.setUnread(!message.isProcessed());
                UnreadMessageDao.getInstance(mService).upsertUnread(StringUtils
                                .parseBareAddress(participant),
                        message.isProcessed() ? 0 : 1);
            } else if (((CoreService) mService).sessionManager.mCurrOpenChat != null
                    && ((CoreService) mService).sessionManager.mCurrOpenChat.equals(
                    StringUtils.parseBareAddress(participant))) {
                try {
                    ((CoreService) mService).richMessageManager.handleMessageStateById(StringUtils
                            .parseBareAddress(participant));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }

            saveMessage(msg);

            if (isSent) {
                // add the message to the chat session
                ((CoreService) mService).sessionManager.handleIncommingMessage(message);


                fireRecvListeners(msg);
            }
        }

    }


    /**
     * Writes the message to the text table and the shared message list in one transaction. If
     * either insert throws, the error is printed and setTransactionSuccessful is skipped, so
     * endTransaction rolls back; the caller is not told.
     */
    void saveMessage(TextMessage msg) {
        SQLiteDatabase db = UserDataProvider.getHelperInstance(mService).getWritableDatabase();
        try {
            db.beginTransaction();
            TextMessageDao.getInstance(mService).insert2(msg);
            // insert to message db
            BaseMessageHelper.getInstance(mService).addMessage(msg, msg.getParticipant());
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            db.endTransaction();
        }
    }
    @Override
    public void addMessageListener(IPushMessageListener listener) {
        if (listener != null) {
            mMsgListeners.register(listener);
        }
    }

    @Override
    public void removeMessageListener(IPushMessageListener listener) {
        if (listener != null) {
            mMsgListeners.unregister(listener);
        }
    }


    /**
     * A RemoteException from one listener is printed and the loop goes on; beginBroadcast and
     * finishBroadcast must stay paired.
     */
    synchronized void fireRecvListeners(TextMessage msg) {

        final int N = mMsgListeners.beginBroadcast();
        for (int i = 0; i < N; ++i) {
            IPushMessageListener listener = mMsgListeners.getBroadcastItem(i);
            if (listener != null) {
                try {
                    listener.onRecvMessage(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        mMsgListeners.finishBroadcast();
    }

    /**
     * Same broadcast pattern, carrying the account action code: the event's action type, or 3 for
     * deletions.
     */
    private synchronized void firePublicAccountListeners(int action) {

        final int N = mMsgListeners.beginBroadcast();
        for (int i = 0; i < N; ++i) {
            IPushMessageListener listener = mMsgListeners.getBroadcastItem(i);
            if (listener != null) {
                try {
                    listener.onPublicAccountChanged(action);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        mMsgListeners.finishBroadcast();
    }

    /**
     * Used both for pushed delete events and for accounts missing from a full resync.
     */
    public void deletePublicAccountData(String id){
        PublicAccountDao.getInstance(mService).delete(id);
        RecentContactDao.getInstance(mService).deleteJid(id);
    }
}
