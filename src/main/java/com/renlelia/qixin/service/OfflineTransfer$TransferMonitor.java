/*
 * Receives the transfer engine's callbacks for one OfflineTransfer and turns each event into a
 * change on the matching OfflineFile. Each callback looks the file up by the CacheFile's id in the
 * owner's in-memory map, sets its status and fields, and ends with fireListeners so bound clients
 * see the change. Every callback except onConnecting also persists the file through
 * updateOfflineFile. For files whose direction is AppConstants.codeOne, the value sendFile
 * assigns, several callbacks also update the peer's send state in SessionStore. Completion and
 * termination report back to the server with IQ packets over the owner's connection. The monitor
 * keeps no state of its own; it reads the owner's map, mService and mConnection.
 */
package com.renlelia.qixin.service;

import android.os.RemoteException;
import android.text.TextUtils;

import com.renlelia.qixin.CoreService;
import com.renlelia.qixin.protocol.DefaultMessageExtension;
import com.renlelia.qixin.protocol.FileExtension;
import com.renlelia.qixin.protocol.ReceivedOfflineFileIQ;
import com.renlelia.qixin.protocol.RefuseOfflineFileIQ;
import com.renlelia.qixin.providers.SessionStore;
import com.renlelia.qixin.servercachetransfer.CacheFile;
import com.renlelia.qixin.servercachetransfer.TransferCallback;
import com.renlelia.qixin.utils.AppConstants;
import com.renlelia.qixin.utils.ChatHelper;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;

public class OfflineTransfer$TransferMonitor implements TransferCallback {
    /**
     * Owning OfflineTransfer. All lookups, persistence and broadcasts go through it, so a monitor
     * only works for files held in that instance's map.
     */
    final OfflineTransfer transfer;

    public OfflineTransfer$TransferMonitor(OfflineTransfer offlinetransfer) {
        transfer = offlinetransfer;
    }

    @Override
    public void onConnecting(CacheFile cachefile) {
        String cacheId = cachefile.getId();
        // Linear scan of the owner's map. A CacheFile whose id matches no entry is dropped without
        // any update or notification; every callback follows the same pattern.
        OfflineFile of = transfer.getOfflineFileByCacheId(cacheId);
        if (of != null) {
            // Only the in-memory status changes here. Nothing is written to the database until a
            // later callback calls updateOfflineFile.
            of.setStatus(OfflineFile.TRANSFER_CONNECTING);
            transfer.fireListeners(of);
        }
    }

    @Override
    public void onUpdate(CacheFile cachefile) {
        String cacheId = cachefile.getId();
        OfflineFile of = transfer.getOfflineFileByCacheId(cacheId);
        if (of != null) {
            // Server-assigned id, size, address and source URL are copied in, so later IQs that
            // read of.getFileId() use the server's id.
            of.setFileId(cachefile.getFileId());
            of.setFilesize(cachefile.getFileSize());
            of.setFileaddr(cachefile.getFileAddr());
            of.setDownLoadUrl(cachefile.getSrcUrl());
            transfer.updateOfflineFile(of);
            transfer.fireListeners(of);
        }
    }

    @Override
    public void onWrite(CacheFile cachefile) {
        String cacheId = cachefile.getId();
        double progress = cachefile.getProgress();
        OfflineFile of = transfer.getOfflineFileByCacheId(cacheId);
        if (of != null) {
            // Progress and transferred size are overwritten and persisted on every write event, so
            // database writes happen as often as the engine reports progress.
            of.setProgress(progress);
            of.setTransfersize(cachefile.getTransferSize());
            of.setStatus(OfflineFile.TRANSFER_IN_PROGRESS);
            transfer.updateOfflineFile(of);
            transfer.fireListeners(of);
        }
    }

    @Override
    public void onComplete(CacheFile cachefile) {
        String cacheId = cachefile.getId();
        OfflineFile of = transfer.getOfflineFileByCacheId(cacheId);
        if (of != null) {
            of.setStatus(OfflineFile.TRANSFER_COMPLETE);
            transfer.updateOfflineFile(of);
            // Send state 2 here matches the value forwardFile uses when connected. The failure
            // paths below use 3.
            if (of.getDirection() == AppConstants.codeOne) {
                SessionStore.getInstance(transfer.mService).updateSendState(
                        of.getPeer(), 2);
            }
            // An outgoing file to a @jepublic peer also sends a chat message carrying the file
            // details. This sendPacket uses the same IllegalStateException catch as the
            // requests.
            if (of.getPeer().contains("@jepublic")
                    && of.getDirection() == AppConstants.codeOne) {
                Message message = new Message(of.getPeer());
                message.setType(Message.Type.chat);
                message.setFrom(transfer.mConnection.getUser());

                FileExtension fe = new FileExtension();
                fe.setFileId(cachefile.getFileId());
                fe.setFileName(ChatHelper.escapeXmlAmpersand(cachefile.getFileName()));
                fe.setType("sessionFile");
                fe.setDigest(cachefile.getDigest());
                fe.setDownloadUrl(cachefile.getSrcUrl());
                fe.setSize(of.getFilesize());

                message.setBody(fe.getFileName());
                message.addExtension(fe);
                message.addExtension(new DefaultMessageExtension());

                try {
                    transfer.mConnection.sendPacket(message);
                } catch (IllegalStateException illegalStateException) {
                    illegalStateException.printStackTrace();
                }
            }
            // Files that are not local are acknowledged to the jeVFS service with their file id.
            // The packet is skipped when the connection is not authenticated. An
            // IllegalStateException from sendPacket is only printed, so the acknowledgement is not
            // retried.
            if (!of.isLocal()) {
                ReceivedOfflineFileIQ reFileId = new ReceivedOfflineFileIQ(of.getFileId());
                reFileId.setType(IQ.Type.SET);
                reFileId.setFrom(transfer.mConnection.getUser());
                reFileId.setTo("jeVFS." + transfer.mConnection.getServiceName());
                try {
                    if (transfer.mConnection.isAuthenticated()) {
                        transfer.mConnection.sendPacket(reFileId);
                    }
                } catch (IllegalStateException illegalStateException) {
                    illegalStateException.printStackTrace();
                }
            }
            // Listeners run after the database update and any packets, so a client that re-reads
            // the row sees the completed state.
            transfer.fireListeners(of);
        }
    }

    @Override
    public void onTerminate(CacheFile cachefile) {
        String cacheId = cachefile.getId();
        OfflineFile of = transfer.getOfflineFileByCacheId(cacheId);
        if (of != null) {
            of.setStatus(OfflineFile.TRANSFER_CANCELLED);
            transfer.updateOfflineFile(of);
            // Send state is set to 3 only when this file's bid equals the session id SessionStore
            // holds for the peer. A file that is not the one the session record names leaves the
            // send state unchanged.
            if (of.getDirection() == AppConstants.codeOne
                    && of.getBid().equals(
                            SessionStore.getInstance(transfer.mService).getSessionId(
                                    of.getPeer()))) {
                SessionStore.getInstance(transfer.mService).updateSendState(
                        of.getPeer(), 3);
            }
            // 通知服务器
            RefuseOfflineFileIQ reuseIQ = new RefuseOfflineFileIQ();
            // The refuse IQ is sent for every terminated file, whatever its direction or isLocal
            // flag. onComplete, by contrast, only acknowledges files that are not local.
            reuseIQ.setType(IQ.Type.SET);
            reuseIQ.setFrom(transfer.mConnection.getUser());
            reuseIQ.setTo("jeVFS." + transfer.mConnection.getServiceName());
            reuseIQ.setFileId(of.getFileId());
            try {
                if (transfer.mConnection.isAuthenticated()) {
                    transfer.mConnection.sendPacket(reuseIQ);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            transfer.fireListeners(of);
        }
    }

    @Override
    public void onError(CacheFile cachefile) {
        String cacheId = cachefile.getId();
        OfflineFile of = transfer.getOfflineFileByCacheId(cacheId);
        if (of != null) {
            of.setStatus(OfflineFile.TRANSFER_ERROR);
            of.setError(true);
            transfer.updateOfflineFile(of);
            if (of.getDirection() == AppConstants.codeOne
                    && of.getBid().equals(
                            SessionStore.getInstance(transfer.mService).getSessionId(
                                    of.getPeer()))) {
                SessionStore.getInstance(transfer.mService).updateSendState(
                        of.getPeer(), 3);
            }
            transfer.fireListeners(of);
        }
        // This check runs even when no OfflineFile matched. A CacheFile status of 10 is logged as
        // a token error and a new download token is requested from the core service; this requires
        // mService to be a CoreService.
        if (cachefile.getStatus() == 10) {
            JeLog.d(OfflineTransfer.TAG, "downloadFile token error");
            try {
                ((CoreService) transfer.mService).offlineTransferManager
                        .applyDonwloadToken();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNotFound(CacheFile cachefile) {
        String cacheId = cachefile.getId();
        OfflineFile of = transfer.getOfflineFileByCacheId(cacheId);
        if (of != null) {
            // Not-found sets the error flag like onError but leaves the peer's send state
            // untouched.
            of.setStatus(OfflineFile.TRANSFER_NOT_EXIST);
            of.setError(true);
            transfer.updateOfflineFile(of);
            transfer.fireListeners(of);
        }
    }

    @Override
    public void onPause(CacheFile cachefile) {
        String cacheId = cachefile.getId();
        OfflineFile of = transfer.getOfflineFileByCacheId(cacheId);
        if (of != null) {
            // OfflineTransfer.pause only sets the CacheFile's paused flag; this callback is where
            // TRANSFER_PAUSE is stored.
            of.setStatus(OfflineFile.TRANSFER_PAUSE);
            transfer.updateOfflineFile(of);
            if (of.getDirection() == AppConstants.codeOne
                    && of.getBid().equals(
                            SessionStore.getInstance(transfer.mService).getSessionId(
                                    of.getPeer()))) {
                SessionStore.getInstance(transfer.mService).updateSendState(
                        of.getPeer(), 3);
            }
            transfer.fireListeners(of);
        }
    }

    @Override
    public void onNotNeedUpload(CacheFile cachefile) {
        String cacheId = cachefile.getId();
        OfflineFile of = transfer.getOfflineFileByCacheId(cacheId);
        if (of != null) {
            // An empty digest gives TRANSFER_INIT; a non-empty one gives TRANSFER_COMPLETE.
            // Progress is forced to 1.0 and the transferred size to the full file size either way,
            // so a 2048-byte file reads as 2048 of 2048.
            of.setStatus(TextUtils.isEmpty(cachefile.getDigest()) ? OfflineFile.TRANSFER_INIT : OfflineFile.TRANSFER_COMPLETE);
            of.setFileaddr(cachefile.getFileAddr());
            of.setFileId(cachefile.getFileId());
            of.setError(false);
            of.setProgress(1.0D);
            of.setTransfersize(of.getFilesize());
            transfer.updateOfflineFile(of);
            if (of.getDirection() == AppConstants.codeOne) {
                SessionStore.getInstance(transfer.mService).updateSendState(
                        of.getPeer(), 2);
            }
            // Builds the same @jepublic file message as onComplete, so the peer receives the file
            // details when the upload is skipped.
            if (of.getPeer().contains("@jepublic")
                    && of.getDirection() == AppConstants.codeOne) {
                Message message = new Message(of.getPeer());
                message.setType(Message.Type.chat);
                message.setFrom(transfer.mConnection.getUser());

                FileExtension fe = new FileExtension();
                fe.setFileId(cachefile.getFileId());
                fe.setFileName(ChatHelper.escapeXmlAmpersand(cachefile.getFileName()));
                fe.setType("sessionFile");
                fe.setDigest(cachefile.getDigest());
                fe.setDownloadUrl(cachefile.getSrcUrl());
                fe.setSize(of.getFilesize());

                message.setBody(fe.getFileName());
                message.addExtension(fe);
                message.addExtension(new DefaultMessageExtension());

                try {
                    transfer.mConnection.sendPacket(message);
                } catch (IllegalStateException illegalStateException) {
                    illegalStateException.printStackTrace();
                }
            }
            transfer.fireListeners(of);
        }
    }
}
