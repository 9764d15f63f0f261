/*
 * Manages file sending and receiving for one peer and exposes it to clients through the
 * IOfflineTransfer AIDL stub. An in-memory map from message bid to OfflineFile is filled from
 * OfflineFileDao at construction and extended by saveOfflineFile. The send, receive, resume, pause
 * and cancel methods look files up in that map and create or reuse a CacheFile from
 * CacheTransferManager. They then start an upload TransferHandler or an HttpDownloader with the
 * shared TransferMonitor as callback, which writes progress back into the same map. The deliver
 * methods turn incoming file messages and server file lists into new stored OfflineFiles, skipping
 * file ids already in the database. Changes reach clients through RemoteCallbackList broadcasts,
 * and IQ packets keep the jeVFS and jeconference services in step.
 */
package com.renlelia.qixin.service;

import android.content.Context;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.renlelia.qixin.CoreService;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.protocol.ChatRoomFileExtension;
import com.renlelia.qixin.protocol.DelChatRoomSharedIQ;
import com.renlelia.qixin.protocol.DelOfflineFileIQ;
import com.renlelia.qixin.protocol.FileExtension;
import com.renlelia.qixin.protocol.OfflineFileEvent;
import com.renlelia.qixin.protocol.RefuseOfflineFileIQ;
import com.renlelia.qixin.providers.ChatRoomProvider;
import com.renlelia.qixin.providers.BaseMessageHelper;
import com.renlelia.qixin.providers.OfflineFileDao;
import com.renlelia.qixin.providers.SessionStore;
import com.renlelia.qixin.providers.UnreadMessageDao;
import com.renlelia.qixin.providers.UserDataProvider;
import com.renlelia.qixin.servercachetransfer.CacheFile;
import com.renlelia.qixin.servercachetransfer.CacheTransferManager;
import com.renlelia.qixin.servercachetransfer.HttpDownloader;
import com.renlelia.qixin.servercachetransfer.TransferFactory;
import com.renlelia.qixin.servercachetransfer.TransferHandler;
import com.renlelia.qixin.service.aidl.IOfflineTransfer;
import com.renlelia.qixin.service.aidl.IOfflineTransferListener;
import com.renlelia.qixin.filemanage.FileOpener;
import com.renlelia.qixin.utils.AppConstants;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.DigestUtils;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.qixin.utils.StoragePaths;

import java.io.File;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 离线文件/临时文件收发管理类
 * 
 */
public class OfflineTransfer extends IOfflineTransfer.Stub {

    /**
     * Package-visible so TransferMonitor can log with the same tag.
     */
    static final String TAG = OfflineTransfer.class.getSimpleName();

    /**
     * 内存中离线消息检索的范围
     */
    private static final int HISTORY_MAX_SIZE = 10;

    /**
     * 收发文件操作的状态监视器
     */
    private OfflineTransfer$TransferMonitor mMonitor = new OfflineTransfer$TransferMonitor(this);

    /*
     * 单聊/讨论组/公共号/群组的用户或群组jid
     */
    private String mPeer;

    /**
     * CoreService对象引用
     */
    Context mService;
    /**
     * 该单聊/讨论组/公共号/群组对应内存中离线消息HashMap<消息bodyid,OfflineFile对象> 刚进界面时的消息缓存
     */
    private Map<String, OfflineFile> mOfflineFileMap = new ConcurrentHashMap<String, OfflineFile>();
    /**
     * 文件传输状态变化的回调接口IOfflineTransferListener列表
     */
    private final RemoteCallbackList<IOfflineTransferListener> mOfflineTransferListeners = new RemoteCallbackList<IOfflineTransferListener>();
    /**
     * XMPPConnection对象引用
     */
    XMPPConnection mConnection;

    /**
     * 文件上传/下载管理器
     */
    private CacheTransferManager mTransferManager;

    /**
     * 某peer的OfflineTransfer对象构造函数 从SQLiteDatabase中加载最近的HISTORY_MAX_SIZE条该peer的离线消息到mOfflineFileMap(内存中)
     * 
     * @param context
     * @param peer
     */
    public OfflineTransfer(Context context, XMPPConnection connection,
            CacheTransferManager transferManager, String peer) {
        // mService is cast to CoreService throughout this class and the monitor, so the context
        // passed here must be the CoreService instance.
        mService = context;
        mPeer = peer;
        mTransferManager = transferManager;
        mConnection = connection;
        // Replaces the map from the field initializer. Only files loaded here or added later by
        // saveOfflineFile can be found by bid or cache id, so callbacks and operations for any
        // other file are ignored.
        mOfflineFileMap = OfflineFileDao.getInstance(mService).getFileMap(mPeer,
                HISTORY_MAX_SIZE, 0);
    }

    /**
     * 注册IOfflineTransferListener到mOfflineTransferListeners
     * 
     * @param listener
     */
    @Override
    public void addListener(IOfflineTransferListener listener) {
        // Null listeners are ignored. RemoteCallbackList also drops a registration on its own once
        // the client's process dies.
        if (listener != null) {
            mOfflineTransferListeners.register(listener);
        }
    }

    /**
     * 从mOfflineTransferListeners反注册IOfflineTransferListener
     * 
     * @param listener
     */
    @Override
    public void removeListener(IOfflineTransferListener listener) {
        if (listener != null) {
            mOfflineTransferListeners.unregister(listener);
        }
    }

    /**
     * 移除所有OfflineTransferListeners
     * 
     */
    public void killAllListeners() {
        // After kill() the list is disabled and later register calls fail, so addListener has no
        // effect; call this only when the instance is being discarded.
        mOfflineTransferListeners.kill();
    }

    /**
     * 转发服务器上的文件
     * 
     */
    @Override
    public void forwardFile(OfflineFile offlineFile, int type) {
        // Only the source file's path, size and address are read. If the path exists locally the
        // file is uploaded again with direction codeOne; otherwise direction is codeTwo and the
        // CacheFile carries the server original as its original URL.
        File file = new File(offlineFile.getFilepath());
        OfflineFile of = new OfflineFile();
        // The bid of the new OfflineFile is passed to createCacheFile below as its third argument.
        String bid = of.getBid();
        of.setPeer(mPeer);
        of.setStatus(OfflineFile.TRANSFER_INIT);
        of.setLocal(true);
        if (file.exists()) {
            of.setDirection(AppConstants.codeOne);
        } else {
            of.setDirection(AppConstants.codeTwo);
        }

        Date now = new Date();
        // The timestamp is shifted by the stored time offset. For example, a local time of 1000 ms
        // with an offset of 250 gives a stored time of 1250.
        long timeStamp = now.getTime() + PreferenceStore.getTimeOffset(mService);
        now = new Date(timeStamp);
        of.setTimeStamp(now);
        CacheFile cacheFile = mTransferManager.createCacheFile(file, null, bid);

        // Type 3 selects cache type 4 and any other type selects 1; sendFile uses the same
        // mapping.
        if (type == 3) {
            cacheFile.setCacheType(4);
        } else {
            cacheFile.setCacheType(1);
        }

        cacheFile.setReceiver(mPeer);
        // Size and original URL come from the source record, because the local file may not exist.
        cacheFile.setFileSize(offlineFile.getFilesize());
        cacheFile.setOriginalUrl(offlineFile.getFileaddr());
        of.setCacheId(cacheFile.getId());
        of.setFileId(cacheFile.getFileId());
        of.setFilename(cacheFile.getFileName());
        of.setFilepath(cacheFile.getFilePath());
        of.setFileaddr(cacheFile.getFileAddr());
        of.setFilesize(offlineFile.getFilesize());
        // Progress is reset to 0 only when there is no local copy to upload.
        if (!file.exists()) {
            of.setProgress(0);
        }

        // The file must be in the map, with its cache id set, before transfer.start, or the
        // monitor's lookups for this transfer would find nothing.
        saveOfflineFile(of);
        ((CoreService) mService).sessionManager.handleOfflineFileSend(of);

        // Send state depends on the connection at call time. Disconnected gives 3 and connected
        // gives 2. No fireListeners call precedes the transfer here.
        SessionStore.getInstance(mService).updateSendState(
                mPeer,
                !mConnection.isConnected() ? 3 : 2);

        // 传输方式: 1 -> 22, 3 -> 55, 其他 -> 33
        int transferType = 33;
        // For example, type 1 uses handler 22, type 3 uses 55, and types 0 or 2 use 33.
        if (type == 1) {
            transferType = 22;
        } else if (type == 3) {
            transferType = 55;
        }

        File recvDir = new File(StoragePaths.fileRecvDir);
        if (!recvDir.exists()) {
            recvDir.mkdirs();
        }
        // Without a local file the digest stays empty. If the engine then reports onNotNeedUpload,
        // the monitor stores TRANSFER_INIT rather than TRANSFER_COMPLETE.
        String digest = "";
        if (file.exists()) {
            digest = DigestUtils.combinedHash(offlineFile.getFilepath(), "SHA-256");
        }
        cacheFile.setDigest(digest);
        // The handler is given the connection and cache manager before start. mMonitor is passed
        // so every event for this transfer routes back into this instance.
        TransferHandler transfer = TransferFactory.createTransfer(transferType);
        transfer.setConnection(mConnection);
        transfer.setCacheManager(mTransferManager);
        transfer.start(cacheFile, mMonitor);
    }

    /**
     * 发送文件,可支持离线文件,临时文件,和永久文件
     *
     */
    @Override
    public void sendFile(String filePath, int type) {
        OfflineFile of = new OfflineFile();
        String bid = of.getBid();
        of.setPeer(mPeer);
        of.setStatus(OfflineFile.TRANSFER_INIT);
        of.setLocal(true);
        // The direction is codeOne, the value the monitor tests when deciding whether to update
        // the peer's send state.
        of.setDirection(AppConstants.codeOne);

        Date now = new Date();
        long timeStamp = now.getTime() + PreferenceStore.getTimeOffset(mService);
        now = new Date(timeStamp);
        of.setTimeStamp(now);

        File file = new File(filePath);

        CacheFile cacheFile = mTransferManager.createCacheFile(file, null, bid);
        if (type == 3) {
            cacheFile.setCacheType(4);
        } else {
            cacheFile.setCacheType(1);
        }
        cacheFile.setReceiver(mPeer);
        of.setCacheId(cacheFile.getId());
        of.setFileId(cacheFile.getFileId());
        of.setFilename(cacheFile.getFileName());
        of.setFilepath(cacheFile.getFilePath());
        of.setFileaddr(cacheFile.getFileAddr());
        // The size comes from the local file. File.length() returns 0 when the path does not
        // exist.
        of.setFilesize(file.length());

        saveOfflineFile(of);
        ((CoreService) mService).sessionManager.handleOfflineFileSend(of);
        // Listeners are told before the digest is computed and the transfer starts, so clients can
        // show the pending entry at once.
        fireListeners(of);

        // 传输方式: 1 -> 22, 3 -> 55, 其他 -> 33
        int transferType = 33;
        if (type == 1) {
            transferType = 22;
        } else if (type == 3) {
            transferType = 55;
        }

        // The digest is computed on the calling thread and must finish before the transfer starts,
        // so hashing time delays the start of the upload.
        String digest = DigestUtils.combinedHash(filePath, "SHA-256");
        cacheFile.setDigest(digest);
        TransferHandler transfer = TransferFactory.createTransfer(transferType);
        transfer.setConnection(mConnection);
        transfer.setCacheManager(mTransferManager);
        transfer.start(cacheFile, mMonitor);
    }

    /**
     * 接收文件
     * 
     */
    @Override
    public void recvFile(String bid) {
        // A bid missing from the map does nothing beyond creating the receive directory.
        OfflineFile of = mOfflineFileMap.get(bid);
        String dir = StoragePaths.fileRecvDir;
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (of != null) {
            String cacheId = of.getCacheId();
            // With a cache id, the existing CacheFile is renamed and reused. Without one, a new
            // CacheFile is created from the stored address and file id.
            if (cacheId != null) {
                CacheFile cacheFile = mTransferManager.getCacheFile(cacheId);
                if (cacheFile != null) {
                    // The stored name is unescaped from XML entities, split into base and
                    // extension, and then given a name that is unique within the receive
                    // directory, so an existing file is not overwritten.
                    String newFileName =
                            FileOpener.buildUniqueFileName(
                                    dir,
                                    FileOpener.getFileBaseName(ChatHelper.unescapeXmlEntities(of
                                            .getFilename())),
                                    FileOpener.getFileExtension(ChatHelper.unescapeXmlEntities(of
                                            .getFilename())));
                    of.setFilename(newFileName);
                    // The path is built by plain concatenation, so StoragePaths.fileRecvDir must
                    // end with a separator.
                    of.setFilepath(dir + newFileName);
                    cacheFile.setFileName(newFileName);
                    cacheFile.setFilePath(dir + newFileName);
                    // The new name and path are written to the database before the download
                    // starts, so the row points at the file the downloader writes.
                    OfflineFileDao.getInstance(mService).updateFilenameAndPath(of.getFilename(),
                            of.getFilepath(), of.getBid());
                    fireListeners(of);
                    HttpDownloader downloader = new HttpDownloader(mService, mTransferManager);
                    downloader.setConnection(mConnection);
                    // If the manager no longer has this CacheFile, nothing is downloaded and no
                    // listener is called.
                    downloader.startDownload(cacheFile, mMonitor);
                }
            } else {
                String fileUrl = of.getFileaddr();
                String fileId = of.getFileId();
                String newFileName =
                        FileOpener.buildUniqueFileName(
                                dir,
                                FileOpener.getFileBaseName(ChatHelper.unescapeXmlEntities(of
                                        .getFilename())),
                                FileOpener.getFileExtension(ChatHelper.unescapeXmlEntities(of
                                        .getFilename())));
                File uploadFile = new File(dir + newFileName);
                // The remote address and server file id seed the new CacheFile. Its cache id, file
                // id, path and address are then copied back onto the record.
                CacheFile cacheFile = mTransferManager.createCacheFile(uploadFile, fileUrl, fileId);
                of.setCacheId(cacheFile.getId());
                of.setFileId(cacheFile.getFileId());
                of.setFilename(newFileName);
                of.setFilepath(cacheFile.getFilePath());
                of.setFileaddr(cacheFile.getFileAddr());
                // codeZero marks the record as incoming. The monitor's send-state updates only
                // apply to codeOne.
                of.setDirection(AppConstants.codeZero);
                saveOfflineFile(of);
                HttpDownloader downloader = new HttpDownloader(mService, mTransferManager);
                downloader.setConnection(mConnection);
                downloader.startDownload(cacheFile, mMonitor);
            }
        }
    }

    /**
     * 取消接收文件
     * 
     */
    @Override
    public void cancel(String bid) {
        // This acts only when the file still has a live CacheFile. Otherwise the status, the
        // server and the listeners are all left unchanged.
        OfflineFile of = mOfflineFileMap.get(bid);
        if (of != null) {
            String cacheId = of.getCacheId();
            if (cacheId != null) {
                CacheFile cacheFile = mTransferManager.getCacheFile(cacheId);
                if (cacheFile != null) {
                    cacheFile.setTerminated(true);
                    if (of != null) {
                        of.setStatus(OfflineFile.TRANSFER_CANCELLED);
                        updateOfflineFile(of);
                        // The server is told with the same RefuseOfflineFileIQ that
                        // TransferMonitor.onTerminate sends. It is skipped when the connection is
                        // not authenticated, and an IllegalStateException is only printed.
                        RefuseOfflineFileIQ reuseIQ = new RefuseOfflineFileIQ();
                        reuseIQ.setType(IQ.Type.SET);
                        reuseIQ.setFrom(mConnection.getUser());
                        reuseIQ.setTo("jeVFS." + mConnection.getServiceName());
                        reuseIQ.setFileId(of.getFileId());
                        try {
                            if (mConnection.isAuthenticated()) {
                                mConnection.sendPacket(reuseIQ);
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        fireListeners(of);
                    }
                }
            }
        }
    }

    /**
     * 暂停文件的传输
     * 
     */
    @Override
    public void pause(String bid) {
        // Only the CacheFile's paused flag is set here. The stored status changes only when the
        // monitor's onPause runs.
        OfflineFile of = mOfflineFileMap.get(bid);
        if (of != null) {
            String cacheId = of.getCacheId();
            if (cacheId != null) {
                CacheFile cacheFile = mTransferManager.getCacheFile(cacheId);
                if (cacheFile != null) {
                    cacheFile.setPaused(true); // 暂停文件传输
                }

            }
        }
    }

    /**
     * 断点续传接收文件
     * 
     */
    @Override
    public void resumeRecvPauseFile(String bid) {
        // This differs from resumeRecvFile only in clearing the paused flag instead of the
        // terminated flag on an existing CacheFile.
        OfflineFile of = mOfflineFileMap.get(bid);
        if (of != null) {
            String cacheId = of.getCacheId();
            if (cacheId != null) {
                CacheFile cacheFile = mTransferManager.getCacheFile(cacheId);
                // The status is persisted and broadcast before the download is restarted.
                of.setStatus(OfflineFile.TRANSFER_IN_PROGRESS);
                of.setError(false);
                updateOfflineFile(of);
                fireListeners(of);
                if (cacheFile != null) {
                    cacheFile.setPaused(false);
                    HttpDownloader httpDownloader = new HttpDownloader(mService, mTransferManager);
                    httpDownloader.setConnection(mConnection);
                    httpDownloader.startDownload(cacheFile, mMonitor);
                }

            } else {
                // With no cache id, a CacheFile is built from the stored path, address, file id
                // and size. Its id is saved on the record so monitor callbacks can find it.
                String fileName = of.getFilepath();
                String fileUrl = of.getFileaddr();
                String fileId = of.getFileId();
                File downloadFile = new File(fileName);
                CacheFile cacheFile = mTransferManager.createCacheFile(downloadFile, fileUrl,
                        fileId, of.getFilesize());
                of.setStatus(OfflineFile.TRANSFER_IN_PROGRESS);
                of.setError(false);
                of.setCacheId(cacheFile.getId());
                updateOfflineFile(of);
                fireListeners(of);
                HttpDownloader httpDownloader = new HttpDownloader(mService, mTransferManager);
                httpDownloader.setConnection(mConnection);
                httpDownloader.startDownload(cacheFile, mMonitor);
            }
        }

    }

    /**
     * 断点续传接收文件
     * 
     */
    @Override
    public void resumeRecvFile(String bid) {
        // Used to resume after termination. An existing CacheFile has its terminated flag cleared
        // before the download restarts.
        OfflineFile of = mOfflineFileMap.get(bid);
        if (of != null) {
            String cacheId = of.getCacheId();
            Log.d(TAG, "offlineFile.getFilepath " + of.getFilepath());
            if (cacheId != null) {
                Log.d(TAG, "cacheId 1");

                CacheFile cacheFile = mTransferManager.getCacheFile(cacheId);
                of.setStatus(OfflineFile.TRANSFER_IN_PROGRESS);
                of.setError(false);
                updateOfflineFile(of);
                fireListeners(of);
                if (cacheFile != null) {
                    cacheFile.setTerminated(false);
                    HttpDownloader httpDownloader = new HttpDownloader(mService, mTransferManager);
                    httpDownloader.setConnection(mConnection);
                    httpDownloader.startDownload(cacheFile, mMonitor);
                }

            } else {
                Log.d(TAG, "cacheId 2");
                // Same rebuild as in resumeRecvPauseFile: stored path, address, id and size form a
                // new CacheFile, and its id is stored before the download starts.
                String fileName = of.getFilepath();
                String fileUrl = of.getFileaddr();
                String fileId = of.getFileId();
                File downloadFile = new File(fileName);
                CacheFile cacheFile = mTransferManager.createCacheFile(downloadFile, fileUrl,
                        fileId, of.getFilesize());
                of.setStatus(OfflineFile.TRANSFER_IN_PROGRESS);
                of.setError(false);
                of.setCacheId(cacheFile.getId());
                updateOfflineFile(of);
                fireListeners(of);

                HttpDownloader httpDownloader = new HttpDownloader(mService, mTransferManager);
                httpDownloader.setConnection(mConnection);
                httpDownloader.startDownload(cacheFile, mMonitor);
            }
        }
    }

    /**
     * 断点续传发送文件
     * 
     */
    @Override
    public void resumeSendFile(String bid, int type) {
        // 传输方式: 1 -> 22, 其他 -> 33
        int transferType = 22;
        // A bid missing from the map does nothing.
        OfflineFile of = mOfflineFileMap.get(bid);
        if (of != null) {
            String cacheId = of.getCacheId();
            if (cacheId != null) {
                CacheFile cacheFile = mTransferManager.getCacheFile(cacheId);
                // A resumed send starts from TRANSFER_INIT, while resumed receives use
                // TRANSFER_IN_PROGRESS. The monitor's onWrite moves the status on once data flows.
                of.setStatus(OfflineFile.TRANSFER_INIT);
                of.setError(false);
                updateOfflineFile(of);
                fireListeners(of);
                if (cacheFile != null) {

                    cacheFile.setTerminated(false);
                    // Type 1 keeps handler 22 and every other type uses 33, so here type 3 maps to
                    // 33 rather than to 55 as in sendFile.
                    if (type != 1) {
                        transferType = 33;
                    }
                    TransferHandler transfer = TransferFactory.createTransfer(transferType);
                    transfer.setConnection(mConnection);
                    transfer.setCacheManager(mTransferManager);
                    transfer.start(cacheFile, mMonitor);
                }

            } else {
                String fileName = of.getFilepath();
                String fileUrl = of.getFileaddr();
                String fileId = of.getFileId();
                File downloadFile = new File(fileName);
                CacheFile cacheFile = mTransferManager.createCacheFile(downloadFile, fileUrl,
                        fileId, of.getFilesize());
                // The new CacheFile is given the stored transferred size and the peer as receiver
                // before the handler starts.
                cacheFile.setTransferSize(of.getTransfersize());
                cacheFile.setReceiver(of.getPeer());
                of.setStatus(OfflineFile.TRANSFER_INIT);
                of.setError(false);
                of.setCacheId(cacheFile.getId());
                updateOfflineFile(of);
                fireListeners(of);

                if (type != 1) {
                    transferType = 33;
                }

                TransferHandler transfer = TransferFactory.createTransfer(transferType);
                transfer.setConnection(mConnection);
                transfer.setCacheManager(mTransferManager);
                transfer.start(cacheFile, mMonitor);
            }
        }
    }

    /**
     * 根据bid获取OfflineFile对象
     * 
     * @return OfflineFile
     */
    @Override
    public OfflineFile getOfflineFile(String bid) {
        // A linear scan over all values comparing bids. The first match is returned, or null when
        // none matches.
        for (Map.Entry<String, OfflineFile> entry : mOfflineFileMap.entrySet()) {
            OfflineFile of = entry.getValue();
            if (of.getBid().equals(bid)) {
                return of;
            }
        }
        return null;
    }

    /**
     * 根据cacheId获取OfflineFile对象
     */
    public OfflineFile getOfflineFileByTransferid(String fileId) {
        // The argument is compared with each entry's cache id. Entries without a cache id are
        // skipped.
        for (Map.Entry<String, OfflineFile> entry : mOfflineFileMap.entrySet()) {
            OfflineFile of = entry.getValue();
            if (of.getCacheId() != null && of.getCacheId().equals(fileId)) {
                return of;
            }
        }
        return null;
    }

    /**
     * 从Message对象中取出OfflineFile对象,并delivery 同时将该消息同步到消息列表界面 若该消息对应的peer正是当前该界面则直接显示
     * 
     * @param message
     * @param isMsgOrder 为true时同步到消息列表并通知监听者
     */
    void deliverOfflineFile(Message message, boolean isMsgOrder) {
        // The event is read from the jeEvent extension under its file-system namespace. A message
        // without it is ignored.
        OfflineFileEvent offlineFileEvent =
                (OfflineFileEvent) message.getExtension("jeEvent",
                        "http://ejiahe.com/eim/filesystem");

        if (offlineFileEvent != null) {
            // Deduplication is by server file id. A repeated message for a stored file id does
            // nothing, not even a broadcast.
            if (!OfflineFileDao.getInstance(mService).isFileIdExist(offlineFileEvent.getId())) {
                OfflineFile of = new OfflineFile();
                of.setSenderId("");
                of.setSenderName("");
                of.setPeer(mPeer);
                of.setStatus(OfflineFile.TRANSFER_INIT);
                of.setLocal(message.isLocal());
                of.setDirection(message.getDirection());
                of.setTimeStamp(message.getStamp());
                of.setFilestatus(offlineFileEvent.getStatus());

                String id = offlineFileEvent.getId();
                String name = localFileName(offlineFileEvent.getName());
                String url = offlineFileEvent.getRemoteUrl();
                // A URL with no extractable host ends delivery before anything is created or
                // saved.
                String UrlDomain = ChatHelper.extractHost(url);
                if (TextUtils.isEmpty(UrlDomain)) {
                    JeLog.d(TAG, "deliver domainFromURL is null ");
                    return;
                }
                // The host of the remote URL is replaced with the configured server address before
                // the CacheFile is built.
                String neworiginalurl = JeApplication.serverAddr.replaceUrlDomain(url);
                String path = StoragePaths.fileRecvDir + name;
                File uploadFile = new File(path);
                of.setFilesize(offlineFileEvent.getSize());
                CacheFile cacheFile = mTransferManager.createCacheFile(uploadFile, neworiginalurl,
                        id);

                of.setCacheId(cacheFile.getId());
                of.setFileId(cacheFile.getFileId());
                of.setFilename(cacheFile.getFileName());
                of.setFilepath(cacheFile.getFilePath());
                of.setFileaddr(cacheFile.getFileAddr());
                try {
                    // When the peer's chat is not open and the message is not local, a file with
                    // status "active" is marked unread and adds 1 to the unread count. A local
                    // message for a closed chat reaches the else branch, fails its check there,
                    // and changes nothing.
                    if ((null == ((CoreService) mService)
                            .sessionManager.mCurrOpenChat || (!((CoreService) mService)
                            .sessionManager.mCurrOpenChat.equals(mPeer)))
                            && !message.isLocal()) {
                        if (offlineFileEvent.getStatus().equals("active")) {
                            of.setUnread(true);
                            UnreadMessageDao.getInstance(mService).upsertUnread(mPeer, 1);
                        }
                    } else {
                        if (((CoreService) mService)
                                .sessionManager.mCurrOpenChat != null
                                && ((CoreService) mService)
                                        .sessionManager.mCurrOpenChat.equals(mPeer)) {
                            // With the chat open, the record is marked "ignore" and the core
                            // service is asked to ignore this file id on the server side.
                            of.setFilestatus("ignore");
                            ((CoreService) mService).offlineTransferManager
                                    .ignoreOfflineFiles(id);

                            // 判断同步
                            ((CoreService) mService)
                                    .richMessageManager.handleMessageStateById(mPeer);
                        }
                    }
                } catch (RemoteException e) {
                    // A RemoteException only cuts short the unread or ignore handling; the file is
                    // still saved below.
                    e.printStackTrace();
                }
                // The file is saved whatever isMsgOrder is. Only the session sync and the
                // broadcast depend on that flag.
                saveOfflineFile(of);
                if (isMsgOrder) {
                    ((CoreService) mService).sessionManager.handleIncommingMessage(message);
                    fireListeners(of);
                }
            }
        }
    }

    /**
     * 处理群组共享文件消息
     * 
     * @param message 共享文件的操作指令
     * @param isMsgOrder 为true时同步到消息列表并通知监听者
     */
    void deliverSharedFile(Message message, boolean isMsgOrder) {
        // Fields are read exactly as the code maps them. getFileName gives the id and
        // deduplication key, getUploader the local name, getCreationDate the download URL, and
        // getFileUrl the sender id.
        ChatRoomFileExtension sharedFileEvent =
                (ChatRoomFileExtension) message.getExtension(
                        "jeEvent",
                        "http://ejiahe.com/eim/chatRoom");
        if (sharedFileEvent != null) {
            if (!OfflineFileDao.getInstance(mService).isFileIdExist(sharedFileEvent.getFileName())) {
                OfflineFile of = new OfflineFile();
                of.setSenderId(sharedFileEvent.getFileUrl());
                of.setSenderName("");
                of.setPeer(mPeer);
                of.setStatus(OfflineFile.TRANSFER_INIT);
                of.setLocal(message.isLocal());
                of.setDirection(message.getDirection());
                of.setTimeStamp(message.getStamp());
                String id = sharedFileEvent.getFileName();
                String name = localFileName(sharedFileEvent.getUploader());
                String url = sharedFileEvent.getCreationDate();
                String UrlDomain = ChatHelper.extractHost(url);
                if (TextUtils.isEmpty(UrlDomain)) {
                    JeLog.d(TAG, "deliver domainFromURL is null ");
                    return;
                }
                String neworiginalurl = JeApplication.serverAddr.replaceUrlDomain(url);
                String path = StoragePaths.fileRecvDir + name;
                File uploadFile = new File(path);
                of.setFilesize(sharedFileEvent.getSize());
                CacheFile cacheFile = mTransferManager.createCacheFile(uploadFile, neworiginalurl,
                        id);

                of.setCacheId(cacheFile.getId());
                of.setFileId(cacheFile.getFileId());
                of.setFilename(cacheFile.getFileName());
                of.setFilepath(cacheFile.getFilePath());
                of.setFileaddr(cacheFile.getFileAddr());

                if ((null == ((CoreService) mService)
                        .sessionManager.mCurrOpenChat || (!((CoreService) mService)
                        .sessionManager.mCurrOpenChat.equals(mPeer)))
                        && !of.isLocal()) {
                    // Here unread depends on message.isProcessed(), whereas deliverOfflineFile
                    // uses the event's "active" status.
                    if (!message.isProcessed()) {
                        of.setUnread(true);
                        UnreadMessageDao.getInstance(mService).upsertUnread(mPeer, 1);
                    }
                } else {
                    if (((CoreService) mService)
                            .sessionManager.mCurrOpenChat != null
                            && ((CoreService) mService)
                                    .sessionManager.mCurrOpenChat.equals(mPeer)) {
                        try {

                            // 判断同步
                            ((CoreService) mService)
                                    .richMessageManager.handleMessageStateById(mPeer);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                saveOfflineFile(of);
                if (isMsgOrder) {
                    ((CoreService) mService).sessionManager.handleIncommingMessage(message);
                    fireListeners(of);
                }
                // If the room has no subject stored yet, room details are requested from the chat
                // room manager.
                if (!ChatRoomProvider.getInstance(mService).hasSubject(mPeer)) {
                    try {
                        ((CoreService) mService)
                                .chatRoomManager.getChatRoomByJid(mPeer);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * 从服务器端查询得到的文件列表,并delivery
     * 
     * @param of 文件实体类
     */

    public void deliverOfflineFiles(OfflineFile of) {
        // Deduplication is by the record's own file id. A file already stored is skipped
        // completely.
        if (!OfflineFileDao.getInstance(mService).isFileIdExist(of.getFileId())) {
            of.setAccout(mConnection.getUser());
            of.setStatus(OfflineFile.TRANSFER_INIT);
            String url = of.getFileaddr();
            String UrlDomain = ChatHelper.extractHost(url);
            if (TextUtils.isEmpty(UrlDomain)) {
                JeLog.d(TAG, "deliverOfflineFiles domainFromURL is null");
                return;
            }
            String neworiginalurl = JeApplication.serverAddr.replaceUrlDomain(url);
            // This check reads the record's peer, while the room lookup below checks mPeer.
            if (of.getPeer().contains("@jeconference")) {
                of.setSenderName("");
            }
            String fileName = localFileName(of.getFilename());
            String path = StoragePaths.fileRecvDir + fileName;
            File uploadFile = new File(path);
            // If a file of that name already exists in the receive directory, a unique name is
            // built so the earlier file is not overwritten.
            if (uploadFile != null && uploadFile.exists()) {
                try {
                    String newLocalPath =
                            StoragePaths.fileRecvDir
                                    + FileOpener.buildUniqueFileName(StoragePaths.fileRecvDir,
                                            FileOpener.getFileBaseName(fileName), FileOpener
                                                    .getFileExtension(fileName));
                    uploadFile = new File(newLocalPath);
                } catch (Exception e) {
                    uploadFile = null;
                    e.printStackTrace();
                }
            } else {
                uploadFile = new File(path);
            }
            of.setFilesize(of.getFilesize());
            CacheFile cacheFile =
                    mTransferManager.createCacheFile(uploadFile, neworiginalurl, of.getFileId());

            of.setCacheId(cacheFile.getId());
            of.setFileId(cacheFile.getFileId());
            of.setFilename(cacheFile.getFileName());
            of.setFilepath(cacheFile.getFilePath());
            of.setFileaddr(cacheFile.getFileAddr());
            // The record is saved without any listener broadcast.
            saveOfflineFile(of);
            if (mPeer != null && mPeer.contains("@jeconference")) {
                if (!ChatRoomProvider.getInstance(mService).hasSubject(mPeer)) {
                    try {
                        ((CoreService) mService)
                                .chatRoomManager.getChatRoomByJid(mPeer);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 从Message对象中取出sessionFile操作指令,并delivery 同时将该消息同步到消息列表界面 若该消息对应的peer正是当前该界面则直接显示
     * 
     * @param message
     * @param isMsgOrder 为true时同步到消息列表并通知监听者
     */
    void deliverSessionFile(Message message, FileExtension fileExtension, boolean isMsgOrder) {
        if (fileExtension != null) {
            // Deduplication is by the extension's file id, as in the other deliver methods.
            if (!OfflineFileDao.getInstance(mService)
                    .isFileIdExist(fileExtension.getFileId())) {
                OfflineFile of = new OfflineFile();
                of.setSenderId("");
                of.setSenderName("");
                of.setPeer(mPeer);
                of.setStatus(OfflineFile.TRANSFER_INIT);
                of.setLocal(message.isLocal());
                of.setDirection(message.getDirection());
                of.setTimeStamp(message.getStamp());

                String id = fileExtension.getFileId();
                String name = localFileName(fileExtension.getFileName());
                String url = fileExtension.getDownloadUrl();
                String UrlDomain = ChatHelper.extractHost(url);
                if (TextUtils.isEmpty(UrlDomain)) {
                    JeLog.d(TAG, "deliver domainFromURL is null ");
                    return;
                }

                // For room messages, the sender id is parsed from the from-JID and the sender name
                // is cleared.
                if (message.getFrom().contains("@jeconference")) {
                    of.setSenderId(StringUtils
                            .parseSenderIdByRoom(message.getFrom()));
                    of.setSenderName("");
                }

                String neworiginalurl = JeApplication.serverAddr.replaceUrlDomain(url);
                String path = StoragePaths.fileRecvDir + name;
                File uploadFile = new File(path);

                of.setFilesize(fileExtension.getSize());
                CacheFile cacheFile = mTransferManager.createCacheFile(uploadFile, neworiginalurl,
                        id);

                of.setCacheId(cacheFile.getId());
                of.setFileId(cacheFile.getFileId());
                of.setFilename(cacheFile.getFileName());
                of.setFilepath(cacheFile.getFilePath());
                of.setFileaddr(cacheFile.getFileAddr());
                if ((null == ((CoreService) mService)
                        .sessionManager.mCurrOpenChat || (!((CoreService) mService)
                        .sessionManager.mCurrOpenChat.equals(mPeer)))
                        && !message.isLocal()) {
                    // A processed message adds 0 to the unread count and stays read. An
                    // unprocessed one adds 1 and is marked unread.
                    of.setUnread(!message.isProcessed());
                    UnreadMessageDao.getInstance(mService).upsertUnread(mPeer,
                            (message.isProcessed() ? 0 : 1));
                } else {
                    if (((CoreService) mService)
                            .sessionManager.mCurrOpenChat != null
                            && ((CoreService) mService)
                                    .sessionManager.mCurrOpenChat.equals(mPeer)) {
                        try {
                            // 判断同步
                            ((CoreService) mService)
                                    .richMessageManager.handleMessageStateById(mPeer);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                saveOfflineFile(of);
                // Session files are synced with handleSessionFileRecv, which also receives the
                // extension, rather than handleIncommingMessage.
                if (isMsgOrder) {
                    ((CoreService) mService)
                            .sessionManager.handleSessionFileRecv(message, fileExtension);
                    fireListeners(of);
                }
            }
        }
    }

    /**
     * 取文件名的最后一段, 使接收文件落在接收目录内
     *
     * @param name 消息中的文件名
     * @return 不含目录部分的文件名
     */
    private static String localFileName(String name) {
        // For example, "docs/sub/a.txt" gives "a.txt", "../x" gives "x", a bare "a.txt" is
        // unchanged, and null stays null.
        return name == null ? null : new File(name).getName();
    }

    /**
     * 保存新OfflineFile对象到内存和SQLiteDatabase
     * 
     * @param of OfflineFile对象
     */
    private synchronized void saveOfflineFile(OfflineFile of) {
        // The map entry is added first. The file row and its chat message are then inserted inside
        // one transaction on the helper's writable database, so both commit or both roll back; an
        // exception is only printed.
        mOfflineFileMap.put(of.getBid(), of);
        SQLiteDatabase db =
                UserDataProvider.getHelperInstance(mService).getWritableDatabase();
        try {
            db.beginTransaction();
            OfflineFileDao.getInstance(mService).insertFile(of);
            BaseMessageHelper.getInstance(mService).addMessage(of,
                    of.getPeer());
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 更新SQLiteDatabase中的OfflineFile对象
     * 
     * @param of OfflineFile对象
     */
    public synchronized void updateOfflineFile(OfflineFile of) {
        // Only the database row is updated. Callers pass objects taken from the map and change
        // them in place, so the in-memory copy already reflects the change.
        OfflineFileDao.getInstance(mService).updateFile(of);
    }

    /**
     * 删除该peer相关的所有消息
     * 
     * 
     */
    @Override
    public void delMessages() {
        // Memory and database rows for this peer are cleared. No server IQ and no listener
        // broadcast follow, unlike delMessageById.
        mOfflineFileMap.clear();
        OfflineFileDao.getInstance(mService).deleteByPeer(mPeer);

    }

    /**
     * 根据bid删除该peer相关的某条消息
     * 
     * @param bid 消息id
     * @param peer 对方用户Jid
     */
    @Override
    public void delMessageById(String bid, String peer) {
        // Room peers get a DelChatRoomSharedIQ sent to jeconference.<service>, and other peers a
        // DelOfflineFileIQ sent to jeVFS.<service>. Either is sent only when authenticated.
        mOfflineFileMap.remove(bid);
        if (peer.contains("@jeconference")) {
            DelChatRoomSharedIQ delSharedIQ = new DelChatRoomSharedIQ(peer);
            delSharedIQ.setType(IQ.Type.SET);
            delSharedIQ.addSharedId(OfflineFileDao.getInstance(mService).getFileIdByBid(bid));
            delSharedIQ.setFrom(mConnection.getUser());
            delSharedIQ.setTo("jeconference." + mConnection.getServiceName());
            try {
                if (mConnection.isAuthenticated()) {
                    mConnection.sendPacket(delSharedIQ);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            DelOfflineFileIQ delFileIQ = new DelOfflineFileIQ();
            delFileIQ.setType(IQ.Type.SET);
            delFileIQ.addFileId(OfflineFileDao.getInstance(mService).getFileIdByBid(bid));
            delFileIQ.setFrom(mConnection.getUser());
            delFileIQ.setTo("jeVFS." + mConnection.getServiceName());
            try {
                if (mConnection.isAuthenticated()) {
                    mConnection.sendPacket(delFileIQ);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        // The row is deleted only after the IQ is built, because getFileIdByBid reads the file id
        // from this row.
        OfflineFileDao.getInstance(mService).deleteByBid(bid);
        BaseMessageHelper.getInstance(mService).removeMessage(bid, peer);
        fireOfflineFileChanged();
    }

    /**
     * 触发所有注册在mOfflineTransferListeners上的IOfflineTransferListener回调接口,通知文件传输状态的变化
     * 
     * @param of 文件实体类
     */
    public synchronized void fireListeners(OfflineFile of) {
        // beginBroadcast must be paired with finishBroadcast, and RemoteCallbackList allows one
        // broadcast at a time. The three fire methods synchronize on this instance, which keeps
        // their broadcasts from nesting.
        int N = mOfflineTransferListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            IOfflineTransferListener listener =
                    mOfflineTransferListeners.getBroadcastItem(i);
            // A RemoteException from one client is printed and the loop goes on to the rest.
            if (listener != null) {
                try {
                    listener.onProcessTransfer(of);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        mOfflineTransferListeners.finishBroadcast();
    }

    @Override
    public synchronized void fireSystemMessageListeners(SystemMessage sm) {

        // Same broadcast pattern as fireListeners, carrying a SystemMessage instead of a file.
        int N = mOfflineTransferListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            IOfflineTransferListener listener =
                    mOfflineTransferListeners.getBroadcastItem(i);
            if (listener != null) {
                try {
                    listener.onSystemMessage(sm);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        mOfflineTransferListeners.finishBroadcast();
    }

    public synchronized void fireOfflineFileChanged() {
        // Tells clients that the file list changed as a whole, as after delMessageById, without
        // naming a file.
        int N = mOfflineTransferListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            IOfflineTransferListener listener =
                    mOfflineTransferListeners.getBroadcastItem(i);
            if (listener != null) {
                try {
                    listener.notifyOfflineFileChanged();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        mOfflineTransferListeners.finishBroadcast();
    }

    /**
     * Package-visible for TransferMonitor. The first entry with an equal cache id wins, and a null
     * argument matches nothing and returns null.
     */
    final OfflineFile getOfflineFileByCacheId(String cacheId) {
        for (Map.Entry<String, OfflineFile> entry : mOfflineFileMap.entrySet()) {
            OfflineFile of = entry.getValue();
            if (of.getCacheId() != null) {
                if (of.getCacheId().equals(cacheId)) {
                    return of;
                }
            }
        }
        return null;
    }

    @Override
    public void refuseOffineFile(OfflineFile of) {
        // 1.更新状态
        // 2.iq通知服务器,server处理
        if (of != null) {
            // The status, the send-state rule and the refuse IQ repeat
            // TransferMonitor.onTerminate, applied to the record passed in.
            of.setStatus(OfflineFile.TRANSFER_CANCELLED);
            updateOfflineFile(of);
            if (of.getDirection() == AppConstants.codeOne
                    && of.getBid().equals(
                            SessionStore.getInstance(mService)
                                    .getSessionId(of.getPeer()))) {
                SessionStore.getInstance(mService).updateSendState(of.getPeer(),
                        3);
            }

            // 通知服务器
            RefuseOfflineFileIQ reuseIQ = new RefuseOfflineFileIQ();
            reuseIQ.setType(IQ.Type.SET);
            reuseIQ.setFrom(mConnection.getUser());
            reuseIQ.setTo("jeVFS." + mConnection.getServiceName());
            reuseIQ.setFileId(of.getFileId());
            try {
                if (mConnection.isAuthenticated()) {
                    mConnection.sendPacket(reuseIQ);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // 停止上传
            cancel(of.getBid());
            // cancel looks the bid up in the map and, when the file has a CacheFile, sets its
            // terminated flag, so the record passed in need not be the map's instance.
            fireListeners(of);
        }
    }

}
