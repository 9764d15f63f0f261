/*
 * Receives rich-content and archive-deletion messages from the server and reports back which
 * conversations or messages the user has processed. A packet listener set up in the constructor
 * routes rich messages to the file, chat and non-text managers of CoreService. It also applies
 * archive deletions to the local message stores and then notifies IRichMessageListener callbacks.
 * Processed-state reports go out at once when connected; otherwise ids wait in mProcessedIds until
 * handleMessageState flushes them. Server-side archive deletion is a one-way SET IQ.
 */
package com.renlelia.qixin.service;

import android.content.Context;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.renlelia.qixin.CoreService;
import com.renlelia.qixin.TaskExecutor;
import com.renlelia.qixin.filemanage.FileOpener;
import com.renlelia.qixin.protocol.ArchiveExtension;
import com.renlelia.qixin.protocol.ChatExtension;
import com.renlelia.qixin.protocol.DeleteArchiveIQ;
import com.renlelia.qixin.protocol.FileExtension;
import com.renlelia.qixin.protocol.ImageExtension;
import com.renlelia.qixin.protocol.NewsExtension;
import com.renlelia.qixin.protocol.ProcessedStateEvent;
import com.renlelia.qixin.protocol.RichMessageExtension;
import com.renlelia.qixin.protocol.VoiceExtension;
import com.renlelia.qixin.providers.BaseMessageHelper;
import com.renlelia.qixin.providers.NewsMessageDao;
import com.renlelia.qixin.providers.NonTextMessageStore;
import com.renlelia.qixin.providers.OfflineFileDao;
import com.renlelia.qixin.providers.TenementDao;
import com.renlelia.qixin.providers.TextMessageDao;
import com.renlelia.qixin.service.aidl.IRichMessageListener;
import com.renlelia.qixin.service.aidl.IRichMessageManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;

public class RichMessageManager extends IRichMessageManager.Stub {
    private static final String TAG = RichMessageManager.class.getSimpleName();

    private SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);

    Context mService;
    XMPPConnection mConnection;

    private final RemoteCallbackList<IRichMessageListener> mRichMessageListeners =
            new RemoteCallbackList<IRichMessageListener>();

    /**
     * Orders Message objects by stamp; a pair where either stamp is null compares equal, and
     * non-Message elements throw ClassCastException on the cast.
     */
    public class ComparatorArchiveMessageListByTimestamp<T> implements java.util.Comparator<T> {

        @Override
        public int compare(T lhs, T rhs) {
            Message m1 = (Message) lhs;
            Message m2 = (Message) rhs;
            if (m1.getStamp() != null && m2.getStamp() != null) {
                return m1.getStamp().compareTo(m2.getStamp());
            }
            return 0;
        }
    }

    /**
     * Processed-state ids queued while offline; changed only while holding this object's lock.
     */
    private Set<String> mProcessedIds;

    private final ComparatorArchiveMessageListByTimestamp<Message> mComparator =
            new ComparatorArchiveMessageListByTimestamp<Message>();


    public RichMessageManager(Context service, XMPPConnection connecton) {
        this.mService = service;
        this.mConnection = connecton;
        mProcessedIds = new HashSet<String>();
        utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        PacketFilter pfilter = new PacketFilter() {
            @Override
            public boolean accept(Packet packet) {
                if (packet instanceof Message) {
                    Message message = (Message) packet;
                    Message.Type type = message.getType();
                    // Chat and headline messages need the rich-message x extension; every other
                    // type needs the jeEvent extension in the jemessage namespace. Non-Message
                    // packets are rejected.
                    if ((type == Message.Type.chat || type == Message.Type.headline) ? message.getExtension("x", "je:x:richMsg") == null : message.getExtension("jeEvent", "http://ejiahe.com/eim/jemessage") == null) {
                        return false;
                    }else{
                        return true;
                    }
                }
                return false;
            }
        };

        this.mConnection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                Message message = (Message) packet;
                // The rich extension is tested first whatever the type, so a message carrying both
                // is handled only as rich.
                if(message.getExtension("x", "je:x:richMsg") != null){
                    handleRichMessageRecv(message);
                }else if(message.getExtension("jeEvent", "http://ejiahe.com/eim/jemessage") != null){
                    handleDelArchiveMessageRecv((message));
                }
            }
        }, pfilter);
    }


    /**
     * Hands every sub-extension to its handler, so one message with a file and an image reaches
     * both the offline transfer manager and the non-text chat manager; unknown kinds are ignored.
     */
    protected void handleRichMessageRecv(Message message) {

        PacketExtension ext = message.getExtension("x", "je:x:richMsg");
        if (ext instanceof RichMessageExtension) {
            RichMessageExtension rme = (RichMessageExtension) ext;
            for (PacketExtension packetExtension : rme.getExtensions()) {
                if (packetExtension instanceof FileExtension) {
                    ((CoreService) mService).offlineTransferManager.
                            handleSessionFileMessageRecv(message, packetExtension);
                } else if (packetExtension instanceof ChatExtension) {
                    mConnection.getChatManager().handleIncommingMessage(message, (ChatExtension)packetExtension, true);
                } else if (packetExtension instanceof ImageExtension || packetExtension instanceof
                        VoiceExtension ||packetExtension instanceof NewsExtension) {
                    ((CoreService) mService).nonTextChatManager.handleSessionMessageRecv
                            (message, packetExtension, true);
                }
            }
        }

    }

    /**
     * Applies server archive deletions one entry at a time and notifies listeners once after all
     * of them. For offline and chat room shared files the entry id is a file id. Any other id
     * serves as both bid and packet id across four message stores.
     */
    final void handleDelArchiveMessageRecv(Message message){
        PacketExtension ext = message.getExtension("jeEvent", "http://ejiahe.com/eim/jemessage");
        if (ext instanceof ArchiveExtension) {
            ArchiveExtension ae = (ArchiveExtension) ext;
            List<ArchiveMessage> archiveMessages = ae.getArchiveMessages();
            for (ArchiveMessage archiveMessage : archiveMessages) {
                Log.d(TAG, "handleDelArchiveMessageRecv() called with: message = [" + archiveMessage.getId() + " " + archiveMessage.getType() + " " + archiveMessage.getWith() + "]");
                if (archiveMessage.getType().equals("offlineFile") || archiveMessage.getType().equals("chatRoomSharedFile")) {
                    //离线传输文件
                    //判断是否要删除本地文件
                    if (archiveMessage.isDelLocalFile()) {
                        // Path and bid are read by file id before the rows holding them are
                        // deleted by bid below.
                        String path = OfflineFileDao.getInstance(mService).getFilePathByFileId(archiveMessage.getId());
                        Log.d(TAG, "handleDelArchiveMessageRecv path " + path);
                        FileOpener.deleteFile(path);
                    }
                    String bid = OfflineFileDao.getInstance(mService).getBidByFileId(archiveMessage.getId());
                    BaseMessageHelper.getInstance(mService).deleteByBid(bid);
                    OfflineFileDao.getInstance(mService).deleteByBid(bid);
                } else {
                    BaseMessageHelper.getInstance(mService).deleteByBid(archiveMessage.getId());
                    TextMessageDao.getInstance(mService).deleteByPacketId(archiveMessage.getId());
                    NonTextMessageStore.getInstance(mService).deleteByPacketId(archiveMessage.getId());
                    NewsMessageDao.getInstance(mService).deleteByPacketId(archiveMessage.getId());
                }
            }

            this.fireArchiveMessageChange();
        }
    }


    /**
     * Flushes queued ids only when connected and at least one is queued. Each id goes in its own
     * normal Message with a ProcessedStateEvent: ids containing the service name as with, others
     * as message ids. Example: with service host, u1@host goes as with and 4f2a as a message id.
     * Synchronized, so queuing cannot interleave with copy and clear.
     */
    @Override
    synchronized public void handleMessageState() throws RemoteException {
        if (mConnection != null && mConnection.isConnected() && mProcessedIds != null &&
                mProcessedIds.size()>=1) {
            List<String> ids = new ArrayList<String>();
            ids.addAll(mProcessedIds);

            for (final String id : ids) {
                Message stateMessage = new Message("jemessage." + mConnection.getServiceName());
                stateMessage.setType(Message.Type.normal);
                stateMessage.setFrom(mConnection.getUser());
                ProcessedStateEvent pse = new ProcessedStateEvent();
                if (id.contains(mConnection.getServiceName())) {
                    pse.addWith(id);
                } else {
                    pse.addMessageId(id);
                }
                stateMessage.addExtension(pse);
                mConnection.sendPacket(stateMessage);
            }
            mProcessedIds.clear();
        }
    }

    @Override
    public void handleMessageStateById(final String id) throws RemoteException {
        if (!TextUtils.isEmpty(id)) {
            if (mConnection == null || !mConnection.isConnected()) {
                synchronized (this) {
                    if(TenementDao.getInstance(mService).exists(id)){
                        mProcessedIds.add(id+"@jecorp."+ mConnection.getServiceName());
                    }else {
                        mProcessedIds.add(id);
                    }
                }
            } else {
                // Sending runs on TaskExecutor, so this method returns before the packet is sent.
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Message stateMessage = new Message("jemessage." + mConnection.getServiceName());
                        stateMessage.setType(Message.Type.normal);
                        stateMessage.setFrom(mConnection.getUser());
                        ProcessedStateEvent pse = new ProcessedStateEvent();
                        if (id.contains(mConnection.getServiceName())) {
                            pse.addWith(id);
                        }else if(TenementDao.getInstance(mService).exists(id)){
                            pse.addWith(id+"@jecorp."+ mConnection.getServiceName());
                        } else {
                            pse.addMessageId(id);
                        }
                        stateMessage.addExtension(pse);
                        mConnection.sendPacket(stateMessage);
                    }
                });
            }
        }
    }

    @Override
    public void addRichMessageListener(IRichMessageListener listener) {
        if (listener != null) {
            mRichMessageListeners.register(listener);
        }
    }

    @Override
    public void removeRichMessageListener(IRichMessageListener listener) {
        if (listener != null) {
            mRichMessageListeners.unregister(listener);
        }
    }


    /**
     * Sends a SET IQ to the jemessage service; no reply is awaited and no local store changes
     * here.
     */
    @Override
    public void delSingleArchiveMessage(ArchiveMessage archiveMessage) {
        DeleteArchiveIQ iq = new DeleteArchiveIQ();
        iq.setTo("jemessage." + mConnection.getServiceName());
        iq.setType(IQ.Type.SET);
        iq.addArchiveMessage(archiveMessage);
        if (mConnection != null) {
            mConnection.sendPacket(iq);
        }
    }

    /**
     * List form of delSingleArchiveMessage, all entries in one IQ.
     */
    @Override
    public void delSingleArchiveMessageList(List<ArchiveMessage> archiveMessageList) {
        DeleteArchiveIQ iq = new DeleteArchiveIQ();
        iq.setTo("jemessage." + mConnection.getServiceName());
        iq.setType(IQ.Type.SET);
        iq.addArchiveMessages(archiveMessageList);
        if (mConnection != null) {
            mConnection.sendPacket(iq);
        }
    }

    /**
     * A listener throwing RemoteException is skipped and the rest still run; synchronized keeps
     * broadcasts on this list from overlapping.
     */
    public synchronized void fireArchiveMessageChange() {

        final int N = mRichMessageListeners.beginBroadcast();
        for (int i = 0; i < N; ++i) {
            IRichMessageListener listener = mRichMessageListeners.getBroadcastItem(i);
            if (listener != null) {
                try {
                    listener.onDelArchiveMessage();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        mRichMessageListeners.finishBroadcast();
    }
}
