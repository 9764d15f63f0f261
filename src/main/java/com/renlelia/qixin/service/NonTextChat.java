/*
 * Handles image, voice, file and news messages with one chat participant over an XMPP connection,
 * and offers them to other processes through the INonTextChat binder stub. Sends build a
 * NonTextMessage, save it to the database and to an in-memory map keyed by bid, and tell the
 * session manager. A fresh send then starts an upload, while a forward sends its chat packet at
 * once. The deliver methods turn an incoming packet extension into a saved message with a local
 * file path and start the download. Transfer progress comes back through TransferMonitor, which
 * finds the message by cache id in the shared map, updates the store, sends the chat packet once
 * an upload completes, and broadcasts the change to registered listeners; delivery receipts close
 * the loop through mAckMessageMap.
 */
package com.renlelia.qixin.service;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.renlelia.qixin.CoreService;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.protocol.DefaultMessageExtension;
import com.renlelia.qixin.protocol.FileMessageExtension;
import com.renlelia.qixin.protocol.ImageExtension;
import com.renlelia.qixin.protocol.MessageStateExtension;
import com.renlelia.qixin.protocol.NewsExtension;
import com.renlelia.qixin.protocol.VoiceExtension;
import com.renlelia.qixin.imageedit.BitmapUtil;
import com.renlelia.qixin.providers.BaseMessageHelper;
import com.renlelia.qixin.providers.ChatRoomProvider;
import com.renlelia.qixin.providers.NewsMessageDao;
import com.renlelia.qixin.providers.NonTextMessageStore;
import com.renlelia.qixin.providers.SessionStore;
import com.renlelia.qixin.providers.UnreadMessageDao;
import com.renlelia.qixin.providers.UserDataProvider;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.servercachetransfer.CacheFile;
import com.renlelia.qixin.servercachetransfer.CacheTransferManager;
import com.renlelia.qixin.servercachetransfer.DownloadTask;
import com.renlelia.qixin.servercachetransfer.HttpUploadTransfer;
import com.renlelia.qixin.servercachetransfer.TransferCallback;
import com.renlelia.qixin.servercachetransfer.TransferFactory;
import com.renlelia.qixin.servercachetransfer.TransferHandler;
import com.renlelia.qixin.service.aidl.INonTextChat;
import com.renlelia.qixin.service.aidl.INonTextMessageListener;
import com.renlelia.qixin.filemanage.FileOpener;
import com.renlelia.qixin.utils.AppConstants;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.DeviceIdUtils;
import com.renlelia.qixin.utils.DigestUtils;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.qixin.utils.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Binder calls, Smack packet callbacks and transfer callbacks may arrive on different threads. For
 * that reason the maps are synchronized maps, and saveMessage, updateMessage and both
 * fireListeners methods lock this instance.
 */
public class NonTextChat extends INonTextChat.Stub {
    /**
     * Upper bound on the stored history loaded into mMessageMap when the chat is built; the
     * constructor asks the store for at most 10 messages starting at offset 0.
     */
    private static final int HISTORY_MAX_SIZE = 10;

    final static String TAG = NonTextChat.class.getSimpleName();

    /**
     * Callback passed to the uploads and downloads this chat starts. It maps a CacheFile back to
     * its message only through the cache id, so the message must carry that cache id and sit in
     * mMessageMap before the transfer reports anything.
     */
    private TransferMonitor mMonitor = new TransferMonitor(this);

    final Context mService;

    XMPPConnection mConnection;

    /**
     * Bare address of the other party; the constructor strips any resource, so "a@host/phone"
     * becomes "a@host", and every stored message and unread count uses this form.
     */
    final String mParticipant;

    /**
     * Messages by bid, seeded with stored history and extended by saveMessage. Resume, cancel,
     * file download and all TransferMonitor callbacks look messages up here, so a message missing
     * from this map gets no progress updates.
     */
    private Map<String, NonTextMessage> mMessageMap = Collections.synchronizedMap(new HashMap<String, NonTextMessage>());

    /**
     * Sent messages waiting for a delivery receipt, keyed by the outgoing packet id rather than
     * the bid; notifySentNontextMsg adds entries and the receipt listener removes them.
     */
    Map<String, NonTextMessage> mAckMessageMap = Collections.synchronizedMap(new HashMap<String, NonTextMessage>());

    /**
     * Images with an asynDownload in flight, keyed by image id, so a second request for the same
     * id during a download returns at once instead of starting another.
     */
    private Map<String, NonTextImage> mNonTextImageMap =Collections.synchronizedMap(new HashMap<String, NonTextImage>());

    /**
     * News messages by packet id, filled only by saveNewsMessage and trimmed by delNewsById.
     */
    private Map<String, NewsMessage> mNewsMessageMap = Collections.synchronizedMap(new HashMap<String, NewsMessage>());


    private CacheTransferManager mTransferManager;

    /**
     * Remote listeners from client processes; RemoteCallbackList drops a listener whose process
     * dies, so no manual cleanup is needed for crashed clients.
     */
    private final RemoteCallbackList<INonTextMessageListener> mNonTextMsgListeners = new RemoteCallbackList<INonTextMessageListener>();

    public NonTextChat(Context context, XMPPConnection connection,
            CacheTransferManager transMgr, String participant) {
        mService = context;
        mParticipant = StringUtils.parseBareAddress(participant);
        mTransferManager = transMgr;
        mConnection = connection;

        // Replaces the empty map from the field initializer with stored history, so messages sent
        // before this instance existed can still be resumed, cancelled or updated by bid.
        mMessageMap = NonTextMessageStore.getInstance(mService).getMessageMap(mParticipant, HISTORY_MAX_SIZE, 0);

        // Must run after mConnection is assigned, because both the filter and the listener read
        // the connection on every packet.
        initPacketFilter();
    }

    private void initPacketFilter() {
        // Accepts only delivery receipts: a Message addressed to the logged-in full address, sent
        // by the "jemessage." component of this service, with a received element in the
        // urn:xmpp:receipts namespace. For a service name "example.org" the sender must be exactly
        // "jemessage.example.org".
        PacketFilter packetFilter = new PacketFilter() {
            @Override
            public boolean accept(Packet packet) {
                if (packet instanceof Message) {
                    Message message = (Message) packet;

                    if (message.getTo().equals(mConnection.getUser())
                        && message.getFrom().equals("jemessage." + mConnection.getServiceName())
                        && message.getExtension("received", "urn:xmpp:receipts") != null) {
                          return true;
                    }
                }
                return false;
            }
        };

        mConnection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                if (packet instanceof Message) {
                    // The filter already checked that this extension exists; the cast relies on
                    // the registered provider parsing it into a MessageStateExtension.
                    MessageStateExtension mse = (MessageStateExtension) ((Message) packet).getExtension("received", "urn:xmpp:receipts");
                    if (mse != null) {
                        String packetId = mse.getId();
                        // Locking the map makes lookup, update and removal one step; a receipt
                        // arriving twice finds no entry the second time and does nothing.
                        synchronized (mAckMessageMap) {
                            NonTextMessage nonTextMessage = mAckMessageMap.get(packetId);
                            if (nonTextMessage != null) {
                                // The receipt confirms arrival, so progress is pinned at 1.0
                                // whatever the transfer last reported, and the row is written
                                // before listeners hear of it.
                                nonTextMessage.setProgress(1.0);
                                updateMessage(nonTextMessage);

                                // The participant's session send state is raised to 2 only when
                                // this message has status 2 and its bid is the one SessionStore
                                // holds as the participant's session id.
                                if (2 == nonTextMessage.getStatus() && nonTextMessage.getBid().equals(SessionStore.getInstance(mService).getSessionId(mParticipant))) {
                                    SessionStore.getInstance(mService).updateSendState(mParticipant, 2);
                                }

                                fireListeners(nonTextMessage);
                                // Removed only after the update and broadcast, while still holding
                                // the lock, so no other receipt for the same packet can slip in
                                // between.
                                mAckMessageMap.remove(packetId);
                            }
                        }
                    }
                }
            }
        }, packetFilter);
    }

    @Override
    public void addMessageListener(INonTextMessageListener listener) {
        if (listener != null) {
            mNonTextMsgListeners.register(listener);
        }
    }

    @Override
    public void removeMessageListener(INonTextMessageListener listener) {
        if (listener != null) {
            mNonTextMsgListeners.unregister(listener);
        }

    }

    /**
     * After kill the list refuses further registrations, so addMessageListener calls made
     * afterwards have no effect.
     */
    public void killAllListeners() {
        mNonTextMsgListeners.kill();
    }

    /**
     * only forward image msg all local
     */
    @Override
    public void forwardImageMessage(NonTextMessage message) {
        // Builds a new message that reuses the original's cache id, file path, server address and
        // source URL, so nothing is uploaded again. Direction is codeTwo; the forward flag set
        // below is what makes notifySentNontextMsg send the packet.
        NonTextMessage msg = new NonTextMessage();
        // The packet id starts equal to the new bid; notifySentNontextMsg later stores the real
        // outgoing packet id against that bid in the database.
        msg.setPacketId(msg.getBid());
        msg.setParticipant(mParticipant);
        msg.setMimeType(NonTextMessage.MIME_IMAGE);
        msg.setLocal(true);
        msg.setForward(true);
        msg.setDirection(AppConstants.codeTwo);
        // Local clock shifted by the stored time offset; with an offset of 1500 the stamp lands
        // 1.5 seconds after the device time.
        msg.setTimeStamp(new Date(new Date().getTime() + PreferenceStore.getTimeOffset(mService)));
        msg.setCacheId(message.getCacheId());
        msg.setFilepath(message.getFilepath());
        msg.setFileaddr(message.getFileaddr());
        msg.setSrcUrl(message.getSrcUrl());
        // Connection state at this moment decides the status: 2 when connected, 3 when not, with
        // progress starting at 0.
        boolean success = mConnection.isConnected();
        msg.setStatus(success ? 2 : 3);
        msg.setProgress(0.0);
        // The display name is the last path element of the original file, so "/sdcard/pics/a.jpg"
        // gives "a.jpg".
        msg.setFileName(new File(message.getFilepath()).getName());
        msg.setImageWidth(message.getImageWidth());
        msg.setImageHeight(message.getImageHeight());

        // Saving first means the database row exists before notifySentNontextMsg calls
        // updatePacketId for this bid.
        saveMessage(msg);

        ((CoreService) mService).sessionManager.handleNonTextSend(msg);
        notifySentNontextMsg(msg);

        // On a dead connection the participant's session is also marked with send state 3, after
        // the message itself was stored with status 3.
        if (!success) {
            SessionStore.getInstance(mService).updateSendState(mParticipant, 3);
        }

    }

    @Override
    public void sendImageMessage(String filepath, boolean highQuality) {
        NonTextMessage msg = new NonTextMessage();
        msg.setPacketId(msg.getBid());
        msg.setParticipant(mParticipant);
        msg.setMimeType(NonTextMessage.MIME_IMAGE);
        msg.setStatus(NonTextMessage.TRANSFER_INIT);
        msg.setLocal(true);
        msg.setDirection(AppConstants.codeOne);
        msg.setTimeStamp(new Date(new Date().getTime() + PreferenceStore.getTimeOffset(mService)));

        File file = new File(filepath);
        // The cache file ties this message to its upload; its id is copied onto the message so
        // TransferMonitor can find the message again from the callbacks.
        CacheFile cacheFile = mTransferManager.createCacheFile(file, null);
        // Cache type 3 is also set on received images; TransferMonitor.onUpdate uses it to copy
        // the file address, id and source URL back onto the message.
        cacheFile.setCacheType(3);
        msg.setCacheId(cacheFile.getId());
        cacheFile.setHighQuality(highQuality);
        // The width and height from BitmapUtil go both to the cache file and to the message, so
        // the packet sent after the upload can carry them.
        BitmapFactory.Options opts = BitmapUtil.getImageDimension(filepath);
        cacheFile.setImageWidth(opts.outWidth);
        cacheFile.setImageHeight(opts.outHeight);
        msg.setImageWidth(opts.outWidth);
        msg.setImageHeight(opts.outHeight);
        // Path, name and length come from the cache file rather than the argument, so the stored
        // message describes the same file the upload reads.
        msg.setFilepath(cacheFile.getFilePath());
        msg.setFileaddr(cacheFile.getFileAddr());
        msg.setFileName(cacheFile.getFileName());
        msg.setFileLength(cacheFile.getFileSize());

        saveMessage(msg);

        ((CoreService) mService).sessionManager.handleNonTextSend(msg);
        // Listeners see the message in TRANSFER_INIT before hashing and uploading begin, both of
        // which may take time on a large image.
        fireListeners(msg);

        // A SHA-256 based digest of the file goes onto the cache file before the transfer starts,
        // so the upload can use it from its first step.
        String digest = DigestUtils.combinedHash(filepath, "SHA-256");
        cacheFile.setDigest(digest);
        // The transfer handler is chosen by factory code 11; it reports back to mMonitor, and
        // onComplete or onNotNeedUpload sends the chat packet.
        TransferHandler transferHandler = TransferFactory.createTransfer(11);
        transferHandler.setConnection(mConnection);
        transferHandler.setCacheManager(mTransferManager);
        transferHandler.start(cacheFile, mMonitor);
    }

    @Override
    public void forwardVoiceMessage(NonTextMessage message) {
        // Unlike the image forward, direction is codeOne and no forward flag is set; the direction
        // alone makes notifySentNontextMsg send the packet.
        NonTextMessage msg = new NonTextMessage();
        msg.setPacketId(msg.getBid());
        msg.setParticipant(mParticipant);
        msg.setMimeType(NonTextMessage.MIME_VOICE);
        msg.setLocal(true);
        msg.setDirection(AppConstants.codeOne);
        msg.setTimeStamp(new Date(new Date().getTime() + PreferenceStore.getTimeOffset(mService)));
        msg.setCacheId(message.getCacheId());
        msg.setFilepath(message.getFilepath());
        msg.setFileaddr(message.getFileaddr());
        msg.setSrcUrl(message.getSrcUrl());
        boolean success = mConnection.isConnected();
        msg.setStatus(!success ? 3 : 2);
        msg.setVoiceLength(message.getVoiceLength());
        // The original's progress is copied rather than reset, so the forwarded voice message
        // shows the same progress value as its source.
        msg.setProgress(message.getProgress());
        msg.setFileName(new File(message.getFilepath()).getName());

        saveMessage(msg);

        ((CoreService) mService).sessionManager.handleNonTextSend(msg);
        notifySentNontextMsg(msg);

        if (!success) {
            SessionStore.getInstance(mService).updateSendState(mParticipant, 3);
        }

    }

    @Override
    public void sendVoiceMessage(String filepath, long voiceLength) {
        NonTextMessage msg = new NonTextMessage();
        msg.setPacketId(msg.getBid());
        msg.setParticipant(mParticipant);
        msg.setMimeType(NonTextMessage.MIME_VOICE);
        msg.setStatus(NonTextMessage.TRANSFER_INIT);
        msg.setFilepath(filepath);
        msg.setLocal(true);
        msg.setDirection(AppConstants.codeOne);
        msg.setTimeStamp(new Date(new Date().getTime() + PreferenceStore.getTimeOffset(mService)));
        // Kept as given; the visitor branch in onComplete divides it by 1000 for the
        // VoiceExtension, so 4200 is sent as 4.
        msg.setVoiceLength(voiceLength);

        File file = new File(filepath);
        CacheFile cacheFile = mTransferManager.createCacheFile(file, null);
        // Cache type 2 makes TransferMonitor.onUpdate copy the file address, id and source URL
        // back onto the voice message.
        cacheFile.setCacheType(2);
        msg.setCacheId(cacheFile.getId());
        msg.setFilepath(cacheFile.getFilePath());
        msg.setFileaddr(cacheFile.getFileAddr());
        msg.setFileName(cacheFile.getFileName());
        msg.setFileLength(cacheFile.getFileSize());

        saveMessage(msg);

        ((CoreService) mService).sessionManager.handleNonTextSend(msg);
        fireListeners(msg);

        String digest = DigestUtils.combinedHash(filepath, "SHA-256");
        cacheFile.setDigest(digest);
        // Voice uploads use the HTTP upload handler named by class, unlike images, which use
        // factory code 11.
        TransferHandler transferHandler = TransferFactory.createTransferByClassName(HttpUploadTransfer.class.getName());
        transferHandler.setConnection(mConnection);
        transferHandler.setCacheManager(mTransferManager);
        transferHandler.start(cacheFile, mMonitor);
    }

    @Override
    public void forwardFileMessage(NonTextMessage message) {
        NonTextMessage msg = new NonTextMessage();
        msg.setPacketId(msg.getBid());
        msg.setParticipant(mParticipant);
        msg.setMimeType(NonTextMessage.MIME_FILE);
        msg.setLocal(true);
        msg.setDirection(AppConstants.codeOne);
        msg.setTimeStamp(new Date(new Date().getTime() + PreferenceStore.getTimeOffset(mService)));
        msg.setCacheId(message.getCacheId());
        msg.setFilepath(message.getFilepath());
        // The file name is copied as is instead of being taken from the path, so a renamed
        // download keeps the name the message showed.
        msg.setFileName(message.getFileName());
        msg.setFileaddr(message.getFileaddr());
        boolean success = mConnection.isConnected();
        msg.setStatus(success ? 2 : 3);
        msg.setProgress(0.0);
        msg.setFileLength(message.getFileLength());

        saveMessage(msg);

        ((CoreService) mService).sessionManager.handleNonTextSend(msg);
        notifySentNontextMsg(msg);

        if (!success) {
            SessionStore.getInstance(mService).updateSendState(mParticipant, 3);
        }

    }

    @Override
    public NonTextMessage getMessage(String bid) {
        // Matches on each message's bid rather than the map key, so it finds a message however the
        // store keyed the loaded history; it returns null when none matches.
        for (Map.Entry<String, NonTextMessage> entry : mMessageMap.entrySet()) {
            NonTextMessage m = entry.getValue();
            if (m.getBid().equals(bid)) {
                return m;
            }
        }

        return null;
    }

    private void notifySentNontextMsg(NonTextMessage msg) {
        // Sends a packet for outgoing messages (direction codeOne) and for forwards, whose
        // direction is codeTwo; anything else is only broadcast to listeners.
        if ((msg.getDirection() == AppConstants.codeOne) || (msg.isForward())) {
            Message message = new Message(msg.getParticipant());
            message.setType(Message.Type.chat);
            message.setFrom(mConnection.getUser());

            // The fixed body goes along with the extension; the receiving code in this class reads
            // only the extension.
            String body = "a non-text message";
            message.setBody(body);
            message.setStamp(msg.getTimeStamp());

            FileMessageExtension fm = new FileMessageExtension();
            // The id is a newly generated device id plus "_image" for images and "_voice" for
            // every other mime type, files included.
            fm.setId(DeviceIdUtils.generateId() + (
                (msg.getMimeType() == NonTextMessage.MIME_IMAGE) ? "_image" : "_voice"
            ));
            // Ampersands in the file name are escaped before the name goes into the XML extension.
            fm.setName(ChatHelper.escapeXmlAmpersand(msg.getFileName()));
            fm.setMimeType(msg.getMimeType());
            // The address is the existing source URL, which is why forwards need no upload.
            fm.setAddr(msg.getSrcUrl());
            fm.setVoiceLength(msg.getVoiceLength());
            fm.setFileLength(msg.getFileLength());
            if (msg.getMimeType() == NonTextMessage.MIME_IMAGE) {
                fm.setWidth(msg.getImageWidth());
                fm.setHeight(msg.getImageHeight());
            }

            message.addExtension(fm);
            // The stored row gets the outgoing packet id so later lookups by packet id, such as
            // the duplicate check in deliver, match this message.
            NonTextMessageStore.getInstance(mService).updatePacketId(msg.getBid(), message.getPacketID());
            message.addExtension(new DefaultMessageExtension());
            // Registered before sendPacket so a receipt that comes back quickly already finds the
            // message in the map.
            mAckMessageMap.put(message.getPacketID(), msg);
            mConnection.sendPacket(message);
        }

        // Listeners are told in every case, including when no packet was sent.
        fireListeners(msg);
    }

    void deliver(Message message, boolean processed) {
        // Only packets with the "x" extension in the non-textmessage-temp namespace are handled;
        // anything else is ignored without a log.
        FileMessageExtension fme = (FileMessageExtension) message.getExtension("x", "non-textmessage-temp:x:non-textmessage");
        if (fme != null) {
            String id = fme.getId();
            NonTextMessage msgExist = new NonTextMessage(id);

            // Duplicates are detected by packet id here, unlike the session image and voice paths,
            // which check the extension's file id.
            if (!NonTextMessageStore.getInstance(mService).hasPacketId(message.getPacketID())) {
                String from = message.getFrom();
                // Conference traffic carries the sender inside the room address, so the sender id
                // is parsed from it; other senders get empty id and name.
                if (from.contains("@jeconference.")) {
                    msgExist.setSenderId(StringUtils.parseSenderIdByRoom(from));
                    msgExist.setSenderName("");
                } else {
                    msgExist.setSenderId("");
                    msgExist.setSenderName("");
                }

                msgExist.setPacketId(message.getPacketID());
                msgExist.setParticipant(mParticipant);
                msgExist.setLocal(message.isLocal());
                msgExist.setDirection(message.getDirection());
                msgExist.setTimeStamp(message.getStamp());
                msgExist.setStatus(NonTextMessage.TRANSFER_INIT);
                msgExist.setHighQuality(fme.isHighQuality());

                String name = "";
                if (TextUtils.isEmpty(fme.getName())) {
                    name = "";
                }
                else {
                    // Colons are removed and only the last path element is kept, so a name like
                    // "../a:b/c.jpg" becomes "c.jpg" and cannot point outside the target folder.
                    name = lastPathComponent(fme.getName().replaceAll(":", ""));
                }
                int mimeType = fme.getMimeType();
                // A message without a download address is dropped after logging, before any
                // folder, cache file or row is created.
                if (TextUtils.isEmpty(fme.getAddr())) {
                    JeLog.e(TAG, "illegal url, id:" + fme.getId());
                    return;
                }
                // The server address is rewritten through
                // JeApplication.serverAddr.replaceUrlDomain before it is stored and downloaded
                // from.
                String srcUrl = JeApplication.serverAddr.replaceUrlDomain(fme.getAddr());
                long length = fme.getVoiceLength();
                long filelength = fme.getFileLength();
                CacheFile cacheFile = null;
                String folderPath = "";
                // Mime type 1 goes to the image folders, 2 to the voice folder and 3 to the file
                // folders. For any other type folderPath stays "", so the file lands in the name
                // as a relative path.
                if (mimeType == 1) {
                    if (message.getDirection() == AppConstants.codeZero) {
                        folderPath = StoragePaths.imageRecvHiddenDir;
                    } else {
                        folderPath = StoragePaths.imageCompressHiddenDir;
                    }
                    File dir = new File(folderPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                } else if (mimeType == 2) {
                    if (message.getDirection() == AppConstants.codeZero) {
                        folderPath = StoragePaths.voiceRecvDir;
                    } else {
                        folderPath = StoragePaths.voiceRecvDir;
                    }
                    File dir = new File(folderPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                } else if (mimeType == 3) {
                    if (message.getDirection() == AppConstants.codeZero) {
                        folderPath = StoragePaths.fileRecvDir;
                    } else {
                        folderPath = StoragePaths.fileSendDir;
                    }
                    File dir = new File(folderPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                }
                // a file with the same name already exists: pick a unique name
                if (mimeType != 3 && new File(folderPath + name).exists()) {
                    String baseName = FileOpener.getFileBaseName(name);
                    String extension = FileOpener.getFileExtension(name);
                    String newName = FileOpener.buildUniqueFileName(folderPath, baseName, extension);
                    File file = new File(folderPath + newName);
                    cacheFile = mTransferManager.createCacheFile(file, srcUrl);
                    msgExist.setCacheId(cacheFile.getId());
                    msgExist.setFilepath(cacheFile.getFilePath());
                    msgExist.setSrcUrl(cacheFile.getSrcUrl());
                    msgExist.setFileName(newName);
                } else {
                    // Files (mime type 3) keep the sender's name even if a file with that name
                    // exists; recvMimeFile chooses a unique name when the user asks for the
                    // download.
                    File file = new File(folderPath + name);
                    cacheFile = mTransferManager.createCacheFile(file, srcUrl);
                    msgExist.setCacheId(cacheFile.getId());
                    msgExist.setFilepath(cacheFile.getFilePath());
                    msgExist.setSrcUrl(cacheFile.getSrcUrl());
                    msgExist.setFileName(name);
                }

                msgExist.setFileaddr(cacheFile.getFileAddr());
                msgExist.setVoiceLength(length);
                msgExist.setFileLength(filelength);
                msgExist.setMimeType(mimeType);

                // Only images get a cache type, the download type and the dimensions taken from
                // the extension.
                if (mimeType == 1) {
                    cacheFile.setCacheType(3);
                    cacheFile.setDownType(CacheFile.TYPE_DOWNLOAD);
                    cacheFile.setImageWidth(fme.getWidth());
                    cacheFile.setImageHeight(fme.getHeight());
                    msgExist.setImageWidth(fme.getWidth());
                    msgExist.setImageHeight(fme.getHeight());
                }

                // Read as (chat open on this participant) or (message is local). An open chat gets
                // its message states updated; a local message with the chat closed changes
                // nothing; any other message counts as unread unless the packet was already
                // processed.
                if (((CoreService) mService).sessionManager.mCurrOpenChat != null
                    && ((CoreService) mService).sessionManager.mCurrOpenChat.equals(mParticipant) || msgExist.isLocal()) {
                    if (((CoreService) mService).sessionManager.mCurrOpenChat != null
                        && ((CoreService) mService).sessionManager.mCurrOpenChat.equals(mParticipant)) {
                        try {
                            ((CoreService) mService).sessionManager.handleMessageStateById(mParticipant);
                        }
                        catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    // The unread count is increased by 1 for an unprocessed message and by 0
                    // otherwise, so already processed history never raises it.
                    msgExist.setUnread(!message.isProcessed());
                    UnreadMessageDao.getInstance(mService).upsertUnread(mParticipant, message.isProcessed() ? 0 : 1);
                }

                // Saved before listeners are told and before the download starts, so every later
                // callback finds the message in mMessageMap.
                saveMessage(msgExist);

                // deliver
                if (processed) {
                    ((CoreService) mService).sessionManager.handleIncommingMessage(message);
                    // Only when the caller passes processed are the session manager and listeners
                    // told; the row is saved either way.
                    fireListeners(msgExist);
                }
                // Images and voice download at once, while files wait until recvMimeFile is called
                // for them.
                if (mimeType != 3) {
                    DownloadTask downloadTask = new DownloadTask(mService, mTransferManager);
                    downloadTask.setXmppConnection(mConnection);
                    downloadTask.execute(cacheFile, mMonitor);
                }
                // A conference with no stored subject triggers a chat room lookup, so the room's
                // details get fetched on its first message.
                if (mParticipant.contains("@jeconference") && !ChatRoomProvider.getInstance(mService).hasSubject(mParticipant)){
                    try {
                        ((CoreService) mService).chatRoomManager.getChatRoomByJid(mParticipant);
                    }
                    catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    void deliverSessionImage(Message message, ImageExtension mimeExtension, boolean processed) {
        if (mimeExtension != null) {
            String id = mimeExtension.getFileId();
            NonTextMessage msgExist = new NonTextMessage(id);
            // Duplicates are keyed by the extension's file id here, as in deliverSessionVoice.
            if (!NonTextMessageStore.getInstance(mService).hasNid(id)) {
                // A visitor sender with no stored vcard triggers a temporary vcard request for
                // that address before the message is built.
                if (message.getFrom().contains("@jevisitor") && (!VcardHelper.getInstance(mService).hasJid(message.getFrom()))) {
                    List<String> list = new ArrayList<String>();
                    list.add(message.getFrom());

                    try {
                        ((CoreService) mService).vcardManager.getTempVcard(new JeMap(list), true, "jid");
                    }
                    catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                String from = message.getFrom();
                if (from.contains("@jeconference")) {
                    msgExist.setSenderId(StringUtils.parseSenderIdByRoom(from));
                    msgExist.setSenderName("");
                } else {
                    msgExist.setSenderId("");
                    msgExist.setSenderName("");
                }

                msgExist.setPacketId(message.getPacketID());
                msgExist.setParticipant(mParticipant);
                msgExist.setLocal(message.isLocal());
                msgExist.setDirection(message.getDirection());
                msgExist.setTimeStamp(message.getStamp());
                msgExist.setStatus(NonTextMessage.TRANSFER_INIT);

                String name = "";
                if (TextUtils.isEmpty(mimeExtension.getFileName())) {
                    name = "";
                }
                else {
                    name = lastPathComponent(mimeExtension.getFileName().replaceAll(":", ""));
                }
                if (TextUtils.isEmpty(mimeExtension.getDownloadUrl())) {
                    JeLog.e(TAG, "illegal url, id:" + mimeExtension.getFileId());
                    return;
                }

                String srcUrl = JeApplication.serverAddr.replaceUrlDomain(mimeExtension.getDownloadUrl());
                // Images carry no voice length, so 0 is stored.
                long length = 0;
                long filelength = mimeExtension.getSize();

                CacheFile cacheFile = null;
                String folderPath = "";

                // Incoming images (direction codeZero) go to the received folder and all others to
                // the compressed folder, which is created if missing.
                if (message.getDirection() == AppConstants.codeZero) {
                    folderPath = StoragePaths.imageRecvHiddenDir;
                } else {
                    folderPath = StoragePaths.imageCompressHiddenDir;
                }
                File dir = new File(folderPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // A name already taken gets a unique replacement. An empty name makes the path the
                // folder itself, which exists after the mkdirs above, so this branch also runs for
                // nameless images.
                if (new File(folderPath + name).exists()) {
                    String baseName = FileOpener.getFileBaseName(name);
                    String extension = FileOpener.getFileExtension(name);
                    String newName = FileOpener.buildUniqueFileName(folderPath, baseName, extension);
                    File file = new File(folderPath + newName);
                    cacheFile = mTransferManager.createCacheFile(file, srcUrl);
                    msgExist.setCacheId(cacheFile.getId());
                    msgExist.setFilepath(cacheFile.getFilePath());
                    msgExist.setSrcUrl(cacheFile.getSrcUrl());
                    msgExist.setFileName(newName);
                } else {
                    File file = new File(folderPath + name);
                    cacheFile = mTransferManager.createCacheFile(file, srcUrl);
                    msgExist.setCacheId(cacheFile.getId());
                    msgExist.setFilepath(cacheFile.getFilePath());
                    msgExist.setSrcUrl(cacheFile.getSrcUrl());
                    msgExist.setFileName(name);
                }

                msgExist.setFileaddr(cacheFile.getFileAddr());
                msgExist.setVoiceLength(length);
                msgExist.setFileLength(filelength);
                msgExist.setMimeType(NonTextMessage.MIME_IMAGE);

                // Cache type 3 lets onUpdate copy the server fields back onto the message once the
                // download reports.
                cacheFile.setCacheType(3);
                cacheFile.setDownType(CacheFile.TYPE_DOWNLOAD);


                if (((CoreService) mService).sessionManager.mCurrOpenChat != null
                    && ((CoreService) mService).sessionManager.mCurrOpenChat.equals(mParticipant) || msgExist.isLocal()) {
                    if (((CoreService) mService).sessionManager.mCurrOpenChat != null
                        && ((CoreService) mService).sessionManager.mCurrOpenChat.equals(mParticipant)) {
                        try {
                            ((CoreService) mService).sessionManager.handleMessageStateById(mParticipant);
                        }
                        catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    msgExist.setUnread(!message.isProcessed());
                    UnreadMessageDao.getInstance(mService).upsertUnread(mParticipant, message.isProcessed() ? 0 : 1);
                }

                saveMessage(msgExist);

                // deliver
                if (processed) {
                    ((CoreService) mService).sessionManager.handleSessionImageRecv(message, mimeExtension);
                    fireListeners(msgExist);
                }

                // Unlike deliver, the download always starts, since this path handles only images.
                DownloadTask downloadTask = new DownloadTask(mService, mTransferManager);
                downloadTask.setXmppConnection(mConnection);
                downloadTask.execute(cacheFile, mMonitor);

                if (mParticipant.contains("@jeconference") && !ChatRoomProvider.getInstance(mService).hasSubject(mParticipant)) {
                    try {
                        ((CoreService) mService).chatRoomManager.getChatRoomByJid(mParticipant);
                    }
                    catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                JeLog.d(TAG, "handle the received non text messages, but id is exist");
            }
        }
    }

    void deliverSessionVoice(Message message, VoiceExtension mimeExtension, boolean processed) {
        if (mimeExtension != null) {
            String id = mimeExtension.getFileId();
            NonTextMessage msgExist = new NonTextMessage(id);
            // The store is searched with the file id used to build msgExist.
            if (!NonTextMessageStore.getInstance(mService).hasNid(id)) {
                if (message.getFrom().contains("@jevisitor") && (!VcardHelper.getInstance(mService).hasJid(message.getFrom()))) {
                    List<String> list = new ArrayList<String>();
                    list.add(message.getFrom());

                    try {
                        ((CoreService) mService).vcardManager.getTempVcard(new JeMap(list), true, "jid");
                    }
                    catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                String from = message.getFrom();
                if (from.contains("@jeconference")) {
                    msgExist.setSenderId(StringUtils.parseSenderIdByRoom(from));
                    msgExist.setSenderName("");
                } else {
                    msgExist.setSenderId("");
                    msgExist.setSenderName("");
                }

                msgExist.setPacketId(message.getPacketID());
                msgExist.setParticipant(mParticipant);
                msgExist.setLocal(message.isLocal());
                msgExist.setDirection(message.getDirection());
                msgExist.setTimeStamp(message.getStamp());
                msgExist.setStatus(NonTextMessage.TRANSFER_INIT);

                String name = "";
                if (TextUtils.isEmpty(mimeExtension.getFileName())) {
                    name = "";
                }
                else {
                    name = lastPathComponent(mimeExtension.getFileName().replaceAll(":", ""));
                }
                if (TextUtils.isEmpty(mimeExtension.getDownloadUrl())) {
                    JeLog.e(TAG, "illegal url, id:" + mimeExtension.getFileId());
                    return;
                }

                String srcUrl = JeApplication.serverAddr.replaceUrlDomain(mimeExtension.getDownloadUrl());
                long length = mimeExtension.getLength();

                CacheFile cacheFile = null;
                String folderPath = "";

                // Voice clips go to voiceRecvDir for either direction.
                if (message.getDirection() == AppConstants.codeZero) {
                    folderPath = StoragePaths.voiceRecvDir;
                } else {
                    folderPath = StoragePaths.voiceRecvDir;
                }

                File dir = new File(folderPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                if (new File(folderPath + name).exists()) {
                    String baseName = FileOpener.getFileBaseName(name);
                    String extension = FileOpener.getFileExtension(name);
                    String newName = FileOpener.buildUniqueFileName(folderPath, baseName, extension);
                    File file = new File(folderPath + newName);
                    cacheFile = mTransferManager.createCacheFile(file, srcUrl);
                    msgExist.setCacheId(cacheFile.getId());
                    msgExist.setFilepath(cacheFile.getFilePath());
                    msgExist.setSrcUrl(cacheFile.getSrcUrl());
                    msgExist.setFileName(newName);
                } else {
                    File file = new File(folderPath + name);
                    cacheFile = mTransferManager.createCacheFile(file, srcUrl);
                    msgExist.setCacheId(cacheFile.getId());
                    msgExist.setFilepath(cacheFile.getFilePath());
                    msgExist.setSrcUrl(cacheFile.getSrcUrl());
                    msgExist.setFileName(name);
                }

                msgExist.setFileaddr(cacheFile.getFileAddr());
                // The extension's length is scaled by 1000 for storage, so a length of 5 is stored
                // as 5000; onComplete divides by 1000 on the way out.
                msgExist.setVoiceLength(length * 1000);
                msgExist.setFileLength(mimeExtension.getSize());
                msgExist.setMimeType(NonTextMessage.MIME_VOICE);

                if (((CoreService) mService).sessionManager.mCurrOpenChat != null
                    && ((CoreService) mService).sessionManager.mCurrOpenChat.equals(mParticipant) || msgExist.isLocal()) {
                    if (((CoreService) mService).sessionManager.mCurrOpenChat != null
                        && ((CoreService) mService).sessionManager.mCurrOpenChat.equals(mParticipant)) {
                        try {
                            ((CoreService) mService).sessionManager.handleMessageStateById(mParticipant);
                        }
                        catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    msgExist.setUnread(!message.isProcessed());
                    UnreadMessageDao.getInstance(mService).upsertUnread(mParticipant, message.isProcessed() ? 0 : 1);
                }

                saveMessage(msgExist);

                // deliver
                if (processed) {
                    ((CoreService) mService).sessionManager.handleSessionVoiceRecv(message, mimeExtension);
                    fireListeners(msgExist);
                }

                DownloadTask downloadTask = new DownloadTask(mService, mTransferManager);
                downloadTask.setXmppConnection(mConnection);
                downloadTask.execute(cacheFile, mMonitor);

                if (mParticipant.contains("@jeconference") && !ChatRoomProvider.getInstance(mService).hasSubject(mParticipant)) {
                    try {
                        ((CoreService) mService).chatRoomManager.getChatRoomByJid(mParticipant);
                    }
                    catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                JeLog.d(TAG, "handle the received non text messages, but id is exist");
            }
        }
    }

    void deliverSessionNews(Message message, NewsExtension newsExtension, boolean processed){
        if (newsExtension != null) {
            // News messages are keyed by the packet id, which also serves as the bid, and
            // duplicates are checked against NewsMessageDao by that id.
            NewsMessage msgExist = new NewsMessage(message.getPacketID());
            if (!NewsMessageDao.getInstance(mService).existsByPacketId(message.getPacketID())) {
                // getFromOri gives the original sender, which the @jecorp and @jeapp cases below
                // use instead of the relaying address.
                String from = message.getFromOri();
                // For @jecorp senders the participant is the user part of the sender address; for
                // @jeapp senders with a known original sender, the participant stays this chat and
                // the sender is the original sender's user part; otherwise the relaying address is
                // the sender.
                if(message.getFrom().contains("@jecorp")){
                    msgExist.setParticipant(StringUtils.parseName(message.getFrom()));
                    msgExist.setSenderId(from);
                }else if(!TextUtils.isEmpty(from) && message.getFrom().contains("@jeapp")){
                    msgExist.setParticipant(mParticipant);
                    msgExist.setSenderId(StringUtils.parseName(from));
                }
                else{
                    msgExist.setParticipant(mParticipant);
                    msgExist.setSenderId(message.getFrom());
                }
                msgExist.setSenderName("");
                msgExist.setBid(message.getPacketID());
                msgExist.setLocal(message.isLocal());
                msgExist.setDirection(message.getDirection());
                msgExist.setTimeStamp(message.getStamp());
                msgExist.setStatus(5);
                msgExist.setArticles(newsExtension.getArticles());

                // Same unread rules as deliver, but compared against the participant just worked
                // out, which for @jecorp senders can differ from mParticipant.
                if (((CoreService) mService).sessionManager.mCurrOpenChat != null
                    && ((CoreService) mService).sessionManager.mCurrOpenChat.equals(msgExist.getParticipant()) || msgExist.isLocal()) {
                    if (((CoreService) mService).sessionManager.mCurrOpenChat != null
                        && ((CoreService) mService).sessionManager.mCurrOpenChat.equals(msgExist.getParticipant())) {
                        try {
                            ((CoreService) mService).sessionManager.handleMessageStateById(msgExist.getParticipant());
                        }
                        catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    msgExist.setUnread(!message.isProcessed());
                    UnreadMessageDao.getInstance(mService).upsertUnread(msgExist.getParticipant(), message.isProcessed() ? 0 : 1);
                }

                // Unlike saveMessage, the news rows and the base message entry are written without
                // a shared transaction.
                saveNewsMessage(msgExist);

                // deliver
                if (processed) {
                    ((CoreService) mService).sessionManager.handleSessionNewsRecv(message, newsExtension);
                    fireListeners(msgExist);
                }
            }
            else {
                //已经存在
                JeLog.d(TAG, "handle the received news messages, but id is exist");
            }
        }
    }

    @Override
    public void recvMimeFile(String bid) {
        // Only messages in mMessageMap can be downloaded here; an unknown bid does nothing beyond
        // creating the folder.
        NonTextMessage msg = mMessageMap.get(bid);

        // The receive folder is created before the lookup, so it exists even when the bid is
        // unknown.
        String dir = StoragePaths.fileRecvDir;
        File savePath = new File(dir);
        if (!savePath.exists()) {
            savePath.mkdirs();
        }

        if (msg != null) {
            String cacheId = msg.getCacheId();
            if (cacheId != null) {
                CacheFile cacheFile = mTransferManager.getCacheFile(cacheId);
                if (cacheFile != null) {
                    // The stored name is unescaped before it is split, and a unique name is chosen
                    // in fileRecvDir, so an existing file is never overwritten.
                    String baseName = FileOpener.getFileBaseName(ChatHelper.unescapeXmlEntities(msg.getFileName()));
                    String extension = FileOpener.getFileExtension(ChatHelper.unescapeXmlEntities(msg.getFileName()));
                    String newName = FileOpener.buildUniqueFileName(dir, baseName, extension);
                    msg.setFileName(newName);
                    msg.setFilepath(dir + newName);
                    cacheFile.setFileName(newName);
                    cacheFile.setFilePath(dir + newName);

                    cacheFile.setDownType(CacheFile.TYPE_DOWNLOAD);
                    // Only the name and path columns are updated for an existing cache file, keyed
                    // by bid; if the cache manager no longer knows the cache id, nothing happens.
                    NonTextMessageStore.getInstance(mService).updateFileInfo(msg.getFileName(), msg.getFilepath(), msg.getBid());
                    fireListeners(msg);

                    DownloadTask downloadTask = new DownloadTask(mService, mTransferManager);
                    downloadTask.setXmppConnection(mConnection);
                    downloadTask.execute(cacheFile, mMonitor);
                }
            } else {
                // Without a cache id the download is built from the stored file address, and the
                // message is marked incoming (codeZero) and saved again with its new cache id.
                String srcUrl = msg.getFileaddr();
                String baseName = FileOpener.getFileBaseName(ChatHelper.unescapeXmlEntities(msg.getFileName()));
                String extension = FileOpener.getFileExtension(ChatHelper.unescapeXmlEntities(msg.getFileName()));
                String newName = FileOpener.buildUniqueFileName(dir, baseName, extension);

                File file = new File(dir + newName);
                CacheFile cacheFile = mTransferManager.createCacheFile(file,
                    srcUrl);
                msg.setCacheId(cacheFile.getId());
                msg.setFileName(newName);
                msg.setFilepath(cacheFile.getFilePath());
                msg.setFileaddr(cacheFile.getFileAddr());

                msg.setDirection(AppConstants.codeZero);

                cacheFile.setDownType(CacheFile.TYPE_DOWNLOAD);
                saveMessage(msg);
                fireListeners(msg);

                DownloadTask downloadTask = new DownloadTask(mService, mTransferManager);
                downloadTask.setXmppConnection(mConnection);
                downloadTask.execute(cacheFile, mMonitor);
            }
        }
    }

    @Override
    public void resumeRecvMimeImage(String bid) {
        // Restarts a failed or cancelled image download for a message in mMessageMap; other bids
        // are ignored.
        NonTextMessage msg = mMessageMap.get(bid);
        if (msg != null) {
            String cacheId = msg.getCacheId();
            if (cacheId != null) {
                CacheFile cacheFile = mTransferManager.getCacheFile(cacheId);
                
                // Status and error flag are reset, stored and broadcast before the cache file is
                // checked, so the UI leaves its error state even if no download follows.
                msg.setStatus(NonTextMessage.TRANSFER_INIT);
                msg.setError(false);

                updateMessage(msg);
                fireListeners(msg);

                if (cacheFile != null) {
                    // Clears the terminated flag that cancel set, so the same cache file can run
                    // again.
                    cacheFile.setTerminated(false);
                    DownloadTask downloadTask = new DownloadTask(mService, mTransferManager);
                    downloadTask.setXmppConnection(mConnection);
                    downloadTask.execute(cacheFile, mMonitor);
                }
            }
            else {
                String filepath = msg.getFilepath();
                String srcUrl = msg.getFileaddr();

                File file = new File(filepath);
                // With no cache id, a new cache file is made from the stored path and address, and
                // the known file length is passed along.
                CacheFile cacheFile = mTransferManager.createCacheFile(file, srcUrl, msg.getFileLength());
                msg.setStatus(NonTextMessage.TRANSFER_INIT);
                msg.setError(false);
                msg.setCacheId(cacheFile.getId());

                cacheFile.setDownType(CacheFile.TYPE_DOWNLOAD);
                updateMessage(msg);
                fireListeners(msg);

                DownloadTask downloadTask = new DownloadTask(mService, mTransferManager);
                downloadTask.setXmppConnection(mConnection);
                downloadTask.execute(cacheFile, mMonitor);
            }

        }
    }

    /**
     * Returns the last path element, or "" for "." and "..". For example "/tmp/.." gives "", and
     * "dir/x.png" gives "x.png".
     */
    private static String lastPathComponent(String name) {
        String base = new File(name).getName();
        if (".".equals(base) || "..".equals(base)) {
            return "";
        }
        return base;
    }

    /**
     * The map is updated before the transaction, so the message stays in memory even if the
     * database writes fail and are rolled back. Both inserts share one transaction, so a failure
     * in either leaves neither row written.
     */
    private synchronized void saveMessage(NonTextMessage msg) {
        mMessageMap.put(msg.getBid(), msg);
        SQLiteDatabase db = UserDataProvider.getHelperInstance(mService).getWritableDatabase();
        try {
            db.beginTransaction();
            NonTextMessageStore.getInstance(mService).insert(msg);
            BaseMessageHelper.getInstance(mService).addMessage(msg, msg.getParticipant());
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Writes the caller's already mutated object; the map holds the same object, so no map update
     * is needed.
     */
    final synchronized void updateMessage(NonTextMessage msg) {
        NonTextMessageStore.getInstance(mService).update(msg);
    }
    
    @Override
    public void delMessages() {
        // Clears memory and the non-text rows for this participant; the BaseMessageHelper entries
        // are not touched here.
        mMessageMap.clear();
        NonTextMessageStore.getInstance(mService).deleteByParticipant(mParticipant);
    }

    @Override
    public void delMessageById(String bid, String participant) {
        // Removes the message from memory, from the non-text store and from the base message list
        // of the given participant.
        mMessageMap.remove(bid);
        NonTextMessageStore.getInstance(mService).deleteByNid(bid);
        BaseMessageHelper.getInstance(mService).removeMessage(bid, participant);
    }

    /**
     * RemoteCallbackList allows one broadcast at a time, and this method and its news twin both
     * lock the instance, so their broadcasts never overlap.
     */
    private synchronized void fireListeners(NonTextMessage msg) {
        int N = mNonTextMsgListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            INonTextMessageListener listener = mNonTextMsgListeners.getBroadcastItem(i);
            if (listener != null) {
                try {
                    // A RemoteException from one client is printed and skipped, so the remaining
                    // listeners are still called.
                    listener.onProcessNonTextMessage(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        // Must follow every beginBroadcast; without it the next beginBroadcast would throw.
        mNonTextMsgListeners.finishBroadcast();
    }

    private synchronized void fireListeners(NewsMessage msg) {
        int N = mNonTextMsgListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            INonTextMessageListener listener = mNonTextMsgListeners.getBroadcastItem(i);
            if (listener != null) {
                try {
                    listener.onProcessNewsMessage(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        mNonTextMsgListeners.finishBroadcast();
    }

    /**
     * Get a non text message from the cache
     */
    final NonTextMessage getMessageByCacheId(String cacheId) {
        // A linear scan over the map; messages with no cache id are skipped, and null comes back
        // when no message uses this cache id.
        for (Map.Entry<String, NonTextMessage> entry : mMessageMap.entrySet()) {
            NonTextMessage m = entry.getValue();
            if (m.getCacheId() != null && m.getCacheId().equals(cacheId)) {
                return m;
            }
        }

        return null;
    }

    // news message related
    private void saveNewsMessage(NewsMessage msg) {
        // News messages share the listener list but not the non-text store: the articles go to
        // NewsMessageDao and a base entry to BaseMessageHelper.
        mNewsMessageMap.put(msg.getPacketId(), msg);
        NewsMessageDao.getInstance(mService).insertArticles(msg);
        BaseMessageHelper.getInstance(mService).addMessage(msg, msg.getParticipant());
    }

    @Override
    public void delNewsById(String bid, String participant) {
        // Removes the news message from memory, NewsMessageDao and the participant's base message
        // list.
        mNewsMessageMap.remove(bid);
        NewsMessageDao.getInstance(mService).deleteByPacketId(bid);
        BaseMessageHelper.getInstance(mService).removeMessage(bid, participant);
    }

    @Override
    public void cancel(String bid) {
        // Only sets the terminated flag on the cache file; the message status is not changed here,
        // and onTerminate is where it becomes TRANSFER_CANCELLED.
        NonTextMessage msg = mMessageMap.get(bid);
        if (msg != null) {
            String cacheId = msg.getCacheId();
            if (cacheId != null) {
                CacheFile cacheFile = mTransferManager.getCacheFile(cacheId);
                if (cacheFile != null) {
                    cacheFile.setTerminated(true);
                }
            }
        }
    }

    @Override
    public String asynDownload(NonTextImage nonTextImage, int type) {
        String result = "";
        // put returns null only when no download for this id is pending, so a concurrent second
        // request skips everything and returns "".
        if (mNonTextImageMap.put(nonTextImage.getId(), nonTextImage) == null) {

            if (type == CacheFile.TYPE_SEND) {
                File savePath = new File(StoragePaths.imageRecvMiddleHiddenDir);
                if (!savePath.exists()) {
                    savePath.mkdirs();
                }
            }
            if(type == CacheFile.TYPE_RECEIVE){
                File savePath = new File(StoragePaths.imageRecvLargeHiddenDir);
                if (!savePath.exists()) {
                    savePath.mkdirs();
                }
            }

            // TYPE_RECEIVE uses the large folder and TYPE_SEND the middle folder; any other type
            // falls back to imageRecvHiddenDir, which this method does not create.
            String dir;
            if (type == CacheFile.TYPE_RECEIVE) {
                dir = StoragePaths.imageRecvLargeHiddenDir;
            } else if (type == CacheFile.TYPE_SEND) {
                dir = StoragePaths.imageRecvMiddleHiddenDir;
            } else {
                dir = StoragePaths.imageRecvHiddenDir;
            }
            // The file name is built from "_", the image id and the suffix of the image's name, so
            // the same id always maps to the same file in a folder.
            File file = new File(dir, BitmapUtil.buildImageFileName("_" + nonTextImage.getId() + FileOpener.getFileSuffix(nonTextImage.getName())));
            // Uses the shared CacheTransferManager instance, not this chat's mTransferManager, and
            // the cache file gets an empty name and the requested download type.
            CacheFile cacheFile = CacheTransferManager.getInstance().createCacheFile(file,
                    nonTextImage.getUrl());
            cacheFile.setReceiver(nonTextImage.getParticipant());
            cacheFile.setFileName("");
            cacheFile.setDownType(type);

            DownloadTask downloadTask = new DownloadTask(mService, CacheTransferManager.getInstance());
            downloadTask.setXmppConnection(mConnection);

            // execute runs synchronously with no callback, so the result is known here. Success
            // stores and returns the path; status 8 stores and returns "NOT_EXIST"; any other
            // failure returns "".
            if (downloadTask.execute(cacheFile, null)) {
                result = cacheFile.getFilePath();
                NonTextMessageStore.getInstance(mService).setFilePathByType(nonTextImage.getId(), result, type);
                mNonTextImageMap.remove(nonTextImage.getId());
            }
            else if (cacheFile.getStatus() == 8) {
                result = "NOT_EXIST";
                NonTextMessageStore.getInstance(mService).setFilePathByType(nonTextImage.getId(), result, type);
            }

            // Clearing the pending entry on every path lets a later call retry the same id.
            mNonTextImageMap.remove(nonTextImage.getId());
        }

        return result;
    }

    /**
     * Turns transfer events on a CacheFile into message updates. Each handler finds the message by
     * cache id, writes it through updateMessage and broadcasts it; cache files with no matching
     * message are ignored.
     */
    public static class TransferMonitor implements TransferCallback {
        final NonTextChat chat;

        public TransferMonitor(NonTextChat chat) {
            this.chat = chat;
        }

        @Override
        public void onUpdate(CacheFile cacheFile) {
            String cacheId = cacheFile.getId();

            NonTextMessage nonTextMessage = this.chat.getMessageByCacheId(cacheId);

            if (nonTextMessage != null) {
                // Copies the server-side address, file id and source URL only for cache types 2
                // and 3, which are the ones this class sets on voice and image transfers.
                if (cacheFile.getCacheType() == 2) {
                    nonTextMessage.setFileaddr(cacheFile.getFileAddr());
                    nonTextMessage.setFileId(cacheFile.getFileId());
                    nonTextMessage.setSrcUrl(cacheFile.getSrcUrl());
                } else if (cacheFile.getCacheType() == 3) {
                    nonTextMessage.setFileaddr(cacheFile.getFileAddr());
                    nonTextMessage.setSrcUrl(cacheFile.getSrcUrl());
                    nonTextMessage.setFileId(cacheFile.getFileId());
                }

                this.chat.updateMessage(nonTextMessage);
                this.chat.fireListeners(nonTextMessage);
            }
        }

        @Override
        public void onWrite(CacheFile cacheFile) {
            String cacheId = cacheFile.getId();
            double progress = cacheFile.getProgress();

            NonTextMessage msg = this.chat.getMessageByCacheId(cacheId);
            if (msg != null) {
                // Progress and transferred size come straight from the cache file, and status
                // becomes TRANSFER_IN_PROGRESS on each write.
                msg.setProgress(progress);
                msg.setStatus(NonTextMessage.TRANSFER_IN_PROGRESS);
                msg.setTransfersize(cacheFile.getTransferSize());
                this.chat.updateMessage(msg);
                this.chat.fireListeners(msg);
            }
        }

        @Override
        public void onComplete(CacheFile cacheFile) {
            String cacheId = cacheFile.getId();
            NonTextMessage msg = this.chat.getMessageByCacheId(cacheId);
            if (msg != null) {
                msg.setStatus(NonTextMessage.TRANSFER_COMPLETE);
                this.chat.updateMessage(msg);

                // For a voice clip received from a visitor address, the length is recomputed from
                // the downloaded file with ChatHelper.countRecords; only the stored row gets it,
                // and it stays 0 if reading fails.
                if (msg.getDirection() == AppConstants.codeZero && this.chat.mParticipant.contains("@jevisitor")
                    && msg.getMimeType() == NonTextMessage.MIME_VOICE) {

                    long voiceLength = 0;
                    try {
                        File file = new File(cacheFile.getFilePath());
                        voiceLength = ChatHelper.countRecords(file);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }

                    NonTextMessageStore.getInstance(this.chat.mService).setVoiceLength(msg.getBid(), voiceLength);
                }

                // Only outgoing messages (codeOne) send anything after the transfer; received ones
                // just get the status change and broadcast.
                if (msg.getDirection() == AppConstants.codeOne) {
                    // Both the file address and the source URL must be present; otherwise the send
                    // is treated as failed and the session marked with send state 3.
                    if (!TextUtils.isEmpty(cacheFile.getFileAddr()) && !TextUtils.isEmpty(cacheFile.getSrcUrl())) {
                        if (2 == msg.getStatus() && msg.getBid().equals(SessionStore.getInstance(this.chat.mService).getSessionId(this.chat.mParticipant))) {
                            SessionStore.getInstance(this.chat.mService).updateSendState(this.chat.mParticipant, 2);
                        }

                        // Files send no packet here and return before the broadcast at the end of
                        // the method, so listeners are not told of this completion.
                        if (msg.getMimeType() == NonTextMessage.MIME_FILE) {
                            return;
                        }

                        // The packet goes out only on a connected, authenticated connection;
                        // otherwise the message is marked TRANSFER_ERROR.
                        if (this.chat.mConnection.isConnected() && this.chat.mConnection.isAuthenticated()) {
                            // send message
                            Message message = new Message(msg.getParticipant());
                            message.setType(Message.Type.chat);
                            message.setFrom(this.chat.mConnection.getUser());

                            String body = "a non-text message";
                            message.setBody(body);
                            message.setStamp(msg.getTimeStamp());

                            // Visitors get a typed ImageExtension or VoiceExtension with a
                            // domain-rewritten URL; other participants get the
                            // FileMessageExtension used elsewhere in this class.
                            if (this.chat.mParticipant.contains("@jevisitor")) {
                                if (msg.getMimeType() == NonTextMessage.MIME_IMAGE) {
                                    ImageExtension ie = new ImageExtension();
                                    ie.setType("image");
                                    String srcUrl = cacheFile.getSrcUrl();
                                    if (!TextUtils.isEmpty(srcUrl)) {
                                      srcUrl = JeApplication.serverAddr.replaceUrlDomain(srcUrl);
                                    }

                                    // An empty source URL is sent as is; only a non-empty one is
                                    // rewritten through replaceUrlDomain.
                                    ie.setDownloadUrl(srcUrl);
                                    ie.setFileId(cacheFile.getFileId());
                                    ie.setFileName(ChatHelper.escapeXmlAmpersand(cacheFile.getFileName()));
                                    ie.setHighQuality(cacheFile.isHighQuality());
                                    ie.setSize(msg.getFileLength());
                                    ie.setWidth(msg.getImageWidth());
                                    ie.setHeight(msg.getImageHeight());
                                    ie.setDigest("");
                                    NonTextMessageStore.getInstance(this.chat.mService).updatePacketId(msg.getBid(), message.getPacketID());
                                    message.addExtension(new DefaultMessageExtension());
                                    message.addExtension(ie);
                                    this.chat.mConnection.sendPacket(message);
                                } else {
                                    VoiceExtension ve = new VoiceExtension();
                                    String srcUrl = cacheFile.getSrcUrl();
                                    if (!TextUtils.isEmpty(srcUrl)) {
                                       srcUrl = JeApplication.serverAddr.replaceUrlDomain(srcUrl);
                                    }

                                    ve.setType("voice");
                                    ve.setDownloadUrl(srcUrl);
                                    ve.setFileId(cacheFile.getFileId());
                                    ve.setFileName(ChatHelper.escapeXmlAmpersand(cacheFile.getFileName()));
                                    // Stored lengths are scaled by 1000, so integer division turns
                                    // 5999 into 5 for the extension.
                                    ve.setLength(msg.getVoiceLength() / 1000);
                                    ve.setSize(msg.getFileLength());
                                    ve.setDigest("");
                                    NonTextMessageStore.getInstance(this.chat.mService).updatePacketId(msg.getBid(), message.getPacketID());
                                    message.addExtension(new DefaultMessageExtension());
                                    message.addExtension(ve);
                                    this.chat.mConnection.sendPacket(message);
                                }
                            } else {
                                // The file id from the upload becomes the extension id, so the
                                // receiver's store and this message share that id.
                                FileMessageExtension fm = new FileMessageExtension();
                                fm.setId(msg.getFileId());
                                fm.setName(ChatHelper.escapeXmlAmpersand(cacheFile.getFileName()));
                                fm.setMimeType(msg.getMimeType());
                                fm.setAddr(cacheFile.getSrcUrl());
                                if (msg.getMimeType() == NonTextMessage.MIME_IMAGE) {
                                    fm.setHighQuality(cacheFile.isHighQuality());
                                    fm.setWidth(cacheFile.getImageWidth());
                                    fm.setHeight(cacheFile.getImageHeight());
                                }
                                fm.setVoiceLength(msg.getVoiceLength());
                                fm.setFileLength(msg.getFileLength());

                                message.addExtension(fm);
                                // The packet id is written to the row before sending. These sends
                                // do not register in mAckMessageMap, so the receipt listener does
                                // not match them.
                                NonTextMessageStore.getInstance(this.chat.mService).updatePacketId(msg.getBid(), message.getPacketID());
                                message.addExtension(new DefaultMessageExtension());
                                this.chat.mConnection.sendPacket(message);
                            }

                        } else {
                            JeLog.d(TAG, "handle the sendPacket non text messages, mConnection is not connected");
                            msg.setStatus(NonTextMessage.TRANSFER_ERROR);
                            msg.setError(true);
                            this.chat.updateMessage(msg);

                            // The send state is marked 3 when this message's packet id equals the
                            // participant's session id.
                            if (msg.getPacketId().equals(SessionStore.getInstance(this.chat.mService).getSessionId(msg.getParticipant()))) {
                                SessionStore.getInstance(this.chat.mService).updateSendState(msg.getParticipant(), 3);
                            }
                        }
                    } else {
                        JeLog.d(TAG, "handle the sendPacket non text messages, but addr is null");
                        msg.setStatus(NonTextMessage.TRANSFER_ERROR);
                        msg.setError(true);
                        this.chat.updateMessage(msg);

                        if (msg.getPacketId().equals(SessionStore.getInstance(this.chat.mService).getSessionId(msg.getParticipant()))) {
                            SessionStore.getInstance(this.chat.mService).updateSendState(msg.getParticipant(), 3);
                        }
                    }
                }
                this.chat.fireListeners(msg);
            }
        }

        @Override
        public void onTerminate(CacheFile cacheFile) {
            String cacheId = cacheFile.getId();
            NonTextMessage msg = this.chat.getMessageByCacheId(cacheId);
            if (msg != null) {
                // Marks a cancelled transfer, in either direction, as an error so
                // resumeRecvMimeImage can restart it; only outgoing messages change the session
                // send state.
                msg.setStatus(NonTextMessage.TRANSFER_CANCELLED);
                msg.setError(true);
                this.chat.updateMessage(msg);

                if (msg.getDirection() == AppConstants.codeOne && msg.getPacketId().equals(SessionStore.getInstance(this.chat.mService).getSessionId(msg.getParticipant()))) {
                    SessionStore.getInstance(this.chat.mService).updateSendState(msg.getParticipant(), 3);
                }
                this.chat.fireListeners(msg);
            }
        }

        @Override
        public void onError(CacheFile cacheFile) {
            String cacheId = cacheFile.getId();
            NonTextMessage msg = this.chat.getMessageByCacheId(cacheId);
            if (msg != null) {
                msg.setStatus(NonTextMessage.TRANSFER_ERROR);
                msg.setError(true);
                this.chat.updateMessage(msg);
                if (msg.getDirection() == AppConstants.codeOne && msg.getPacketId().equals(SessionStore.getInstance(this.chat.mService).getSessionId(msg.getParticipant()))) {
                    SessionStore.getInstance(this.chat.mService).updateSendState(msg.getParticipant(), 3);
                }
                this.chat.fireListeners(msg);
            }

            // Status 10 on the cache file triggers a request for a new download token through the
            // offline transfer manager.
            if (cacheFile.getStatus() == 10) {
                JeLog.d(TAG, "downloadImage token error");
                try {
                    ((CoreService) chat.mService).offlineTransferManager.applyDonwloadToken();
                }
                catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPause(CacheFile cacheFile) {
        }

        @Override
        public void onNotFound(CacheFile cacheFile) {
            String cacheId = cacheFile.getId();
            NonTextMessage msg = this.chat.getMessageByCacheId(cacheId);
            if (msg != null) {
                // Marks the message TRANSFER_NOT_EXIST without setting the error flag.
                msg.setStatus(NonTextMessage.TRANSFER_NOT_EXIST);
                this.chat.updateMessage(msg);
                this.chat.fireListeners(msg);
            }
        }

        @Override
        public void onConnecting(CacheFile cacheFile) {

        }

        @Override
        public void onNotNeedUpload(CacheFile cacheFile) {
            // Called when the file needs no upload; the cache file's server address and id are
            // used as if the upload had just finished.
            String cacheId = cacheFile.getId();
            NonTextMessage msg = this.chat.getMessageByCacheId(cacheId);
            if (msg != null) {
                // As in onComplete, the packet is sent only on a connected, authenticated
                // connection; otherwise the message becomes TRANSFER_ERROR.
                if (chat.mConnection.isConnected() && chat.mConnection.isAuthenticated()) {
                    msg.setStatus(NonTextMessage.TRANSFER_COMPLETE);
                    msg.setFileaddr(cacheFile.getFileAddr());
                    msg.setFileId(cacheFile.getFileId());
                    msg.setError(false);
                    msg.setProgress(1.0);
                    // Progress is set to 1.0 and the transferred size to the full file length,
                    // since no bytes moved.
                    msg.setTransfersize(msg.getFileLength());
                    msg.setSrcUrl(cacheFile.getSrcUrl());

                    this.chat.updateMessage(msg);

                    // The send state is raised to 2 whenever this message's bid is the
                    // participant's session id, without the status check used in onComplete.
                    if (msg.getBid().equals(SessionStore.getInstance(this.chat.mService).getSessionId(this.chat.mParticipant))) {
                        SessionStore.getInstance(this.chat.mService).updateSendState(this.chat.mParticipant, 2);
                    }

                    // send message
                    Message message = new Message(msg.getParticipant());
                    message.setType(Message.Type.chat);
                    message.setFrom(chat.mConnection.getUser());

                    String body = "a non-text message";
                    message.setBody(body);
                    message.setStamp(msg.getTimeStamp());

                    // Always sends a FileMessageExtension, even for visitor participants, and,
                    // unlike onComplete, the width and height come from the message rather than
                    // the cache file.
                    FileMessageExtension fm = new FileMessageExtension();
                    fm.setId(msg.getFileId());
                    fm.setName(ChatHelper.escapeXmlAmpersand(cacheFile.getFileName()));
                    fm.setMimeType(msg.getMimeType());
                    fm.setAddr(cacheFile.getSrcUrl());
                    if (msg.getMimeType() == NonTextMessage.MIME_IMAGE) {
                        fm.setHighQuality(cacheFile.isHighQuality());
                        fm.setWidth(msg.getImageWidth());
                        fm.setHeight(msg.getImageHeight());
                    }
                    fm.setVoiceLength(msg.getVoiceLength());
                    fm.setFileLength(msg.getFileLength());

                    message.addExtension(fm);
                    NonTextMessageStore.getInstance(this.chat.mService).updatePacketId(msg.getBid(), message.getPacketID());
                    message.addExtension(new DefaultMessageExtension());
                    chat.mConnection.sendPacket(message);
                    this.chat.fireListeners(msg);
                } else {
                    JeLog.d(TAG, "handle the sendPacket non text messages, mConnection is not connected");
                    msg.setStatus(NonTextMessage.TRANSFER_ERROR);
                    msg.setError(true);
                    this.chat.updateMessage(msg);

                    if (msg.getPacketId().equals(SessionStore.getInstance(this.chat.mService).getSessionId(msg.getParticipant()))) {
                        SessionStore.getInstance(this.chat.mService).updateSendState(msg.getParticipant(), 3);
                    }
                    this.chat.fireListeners(msg);
                }
            }
        }
    }
}
