/*
 * Implements the user-manager binder interface: it keeps the status message, sends presence
 * carrying client info, relays avatar changes to remote listeners, and answers server requests to
 * upload the local logs. The constructor registers a connection listener for normal messages that
 * carry a jeEvent extension. When that extension is an UploadDirExtension, it builds the upload
 * path and runs AsyncUploadLogs on TaskExecutor. changeStatus sends the presence once, then starts
 * SendPresenceThread, which resends it until the server echoes a presence from this user. Avatar
 * changes reach mAvatarListeners through AvatarEventListener.
 */
package com.renlelia.qixin.service;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.TaskExecutor;
import com.renlelia.qixin.extension.avatar.AvatarChangeListener;
import com.renlelia.qixin.extension.avatar.AvatarInfo;
import com.renlelia.qixin.extension.avatar.AvatarManager;
import com.renlelia.qixin.protocol.ClientInfoExtension;
import com.renlelia.qixin.protocol.LogExistenceIQ;
import com.renlelia.qixin.protocol.UploadDirExtension;
import com.renlelia.qixin.service.aidl.IAvatarListener;
import com.renlelia.qixin.service.aidl.IUserManager;
import com.renlelia.qixin.utils.ApkFileChecker;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.EimServerConfig;
import com.renlelia.qixin.utils.FilePathUtils;
import com.renlelia.qixin.utils.GzipCompressor;
import com.renlelia.qixin.utils.LogUploader;
import com.renlelia.qixin.utils.PresenceModeUtils;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.qixin.utils.StoragePaths;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Manager Class for User related operation
 */

public class UserManager extends IUserManager.Stub {
    private final static String TAG = "UserManager";
    /**
     * Value sent as qxStatus in the client info of every presence when the app is not on its first
     * use.
     */
    private final String LOGINTYPE_NORMAL = "normal";
    /**
     * Value sent as qxStatus instead of LOGINTYPE_NORMAL while PreferenceStore.isFirstUse reports
     * true.
     */
    private final String LOGINTYPE_FIRSTLOGIN = "localFirstLogin";
    Context mService;
    /**
     * Prefix for every temp copy and archive name built in AsyncUploadLogs.
     */
    private static final String LOG_PRE = "android-pull-log";
    /**
     * Used only for its length, to strip the extension from a log name when building the archive
     * name.
     */
    private static final String FILE_TXT = ".txt";
    private AvatarManager mAvatarManager;
    private XMPPConnection mConnection;
    private int mPriority;
    private static final int SMACK_mPriority_MIN = -128;
    private static final int SMACK_mPriority_MAX = 128;
    /**
     * Last non-null message passed to changeStatus; null until one is given.
     */
    private String mStatusMessage;
    /**
     * Remote callbacks told of avatar changes, filled by addAvatarListener and walked by
     * AvatarEventListener.
     */
    final RemoteCallbackList<IAvatarListener> mAvatarListeners = new RemoteCallbackList<IAvatarListener>();

    /**
     * The connection is stored before the listener is added, and the listener stays registered for
     * the life of the connection. A null avatarManager leaves avatar events unhandled and
     * publishAvatar with no effect.
     */
    public UserManager(Context service, XMPPConnection con, AvatarManager avatarManager) {
        mService = service;
        mConnection = con;

        // only normal messages carrying a "jeEvent" extension are log upload requests
        PacketFilter filter = new PacketFilter() {
            public boolean accept(Packet packet) {
                if (packet instanceof Message) {
                    Message.Type mtype = ((Message) packet).getType();

                    if (packet.getExtension("jeEvent", "http://ejiahe.com/eim/utils") != null)
                        return mtype == Message.Type.normal;
                }
                return false;
            }
        };

        // The cast to Message below holds because the filter accepts only Message packets.
        mConnection.addPacketListener(new PacketListener() {

            public void processPacket(Packet packet) {
                PacketExtension ex = ((Message) packet).getExtension("jeEvent", "http://ejiahe.com/eim/utils");
                if (ex instanceof UploadDirExtension) {
                    String path_suffix = ((UploadDirExtension) ex).getUploadDir();
                    // The server sends only a suffix, which replaceUrlDomain turns into a path.
                    // The trailing slash lets AsyncUploadLogs append the archive name directly.
                    String path = JeApplication.serverAddr.replaceUrlDomain(path_suffix);
                    path += "/";
                    final String reportPath = path;
                    // copying, compressing, uploading and the IQ wait run off the packet listener thread
                    TaskExecutor.execute(new Runnable() {
                        public void run() {
                            AsyncUploadLogs(reportPath);
                        }
                    });
                }
            }

        }, filter);

        mAvatarManager = avatarManager;

        if(mAvatarManager != null){
            mAvatarManager.addAvatarChangeListener(new AvatarEventListener());
        }

    }

    @Override
    public void addAvatarListener(IAvatarListener listener) throws RemoteException {
        // A null listener is ignored rather than registered.
        if(listener != null){
            mAvatarListeners.register(listener);
        }

    }

    @Override
    public void removeAvatarListener(IAvatarListener listener) throws RemoteException {
        if(listener != null){
            mAvatarListeners.unregister(listener);
        }
    }

    @Override
    public String getStatusMessage() throws RemoteException {
        return mStatusMessage;
    }

    /**
     * @param status        presence mode code
     * @param statusMessage
     */
    @Override
    public void changeStatus(int status, String statusMessage) {
    	// A null message keeps the stored one, but the presence below is still built from the null
    	// that was passed in.
    	if (statusMessage != null) {
    		mStatusMessage = statusMessage;
    	}
        JeLog.d(TAG, "changeStatus called");
        Presence.Mode mode = PresenceModeUtils.toPresenceMode(status);
        // Sent as an available presence with priority 0 and the mode mapped from the status code.
        Presence msg = new Presence(Presence.Type.available, statusMessage, 0, mode);

        // send client info
        ClientInfoExtension clientInfoEx = new ClientInfoExtension();

        JeLog.d(TAG, "changeStatus, version is " + ApkFileChecker.getVersionName(mService));
        clientInfoEx.setQxVersion(ApkFileChecker.getVersionName(mService));

        if (PreferenceStore.isFirstUse(mService)) {
            JeLog.d(TAG, "changeStatus, login type is [ qxStatus = " + LOGINTYPE_FIRSTLOGIN + "]");
            clientInfoEx.setQxStatus(LOGINTYPE_FIRSTLOGIN);
        } else {
            JeLog.d(TAG, "changeStatus, login type is [ qxStatus = " + LOGINTYPE_NORMAL + "]");
            clientInfoEx.setQxStatus(LOGINTYPE_NORMAL);
        }

        msg.addExtension(clientInfoEx);

        // First send. The thread then resends the same packet up to three more times, ten seconds
        // apart, until the server's echo stops it.
        mConnection.sendPacket(msg);
        SendPresenceThread st = new SendPresenceThread(mConnection, msg);
        st.start();

        JeLog.d(TAG, "changeStatus, status: " + status + ", statusMessage: " + statusMessage);
    }

    @Override
    public void publishAvatar(Uri uri) {
        if (mAvatarManager != null) {
            mAvatarManager.publishAvatar(uri);
        }
    }

    // one request at a time, as they share the temp directory
    public synchronized void AsyncUploadLogs(String reportPath){
        File sdCardDir = Environment.getExternalStorageDirectory();
        File fileDir = new File(StoragePaths.applicationLogDir);
        File tempFileDir = new File(sdCardDir, "xyjt/application_log_temp");
        String userParticipant = mConnection.getUser();
        // The user must contain '@'. For "u1@host/res", only "u1" goes into the file names.
        userParticipant = userParticipant.substring(0, userParticipant.indexOf("@"));
        // One time stamp is taken per request, so every file of a call carries the same stamp and
        // is told apart by the log's own name.
        Date now = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");

        if(!tempFileDir.exists()){
            tempFileDir.mkdirs();
        }

        //delete all the files in tempFileDir
        String[] tmpList = tempFileDir.list();
        if (tmpList != null && tmpList.length > 0) {
            TreeSet<String> tempLogFiles = new TreeSet<String>();
            tempLogFiles.addAll(Arrays.asList(tmpList));
            Iterator<String> iter = tempLogFiles.iterator();
            while (iter.hasNext()) {
                String innerFileName = iter.next();
                File innerFile = new File(tempFileDir, innerFileName);
                innerFile.delete();
            }
        }

        String[] list = fileDir.list();
        // A missing or empty log directory means nothing is uploaded and no IQ is sent.
        if (list != null && list.length > 0) {

            TreeSet<String> fileLists = new TreeSet<String>();
            fileLists.addAll(Arrays.asList(list));
            Iterator<String> it = fileLists.iterator();
            while (it.hasNext()) {
                String fileName = it.next();
                try {

                    // only .txt logs are uploaded
                    String extension = FilePathUtils.getFileExtension(fileName);
                    // getFileExtension's result is compared without a dot, so "a.txt" qualifies
                    // and "a.log" is skipped.
                    if (extension.equals("txt")) {
                        // copy the log into the temp directory
                        File origin = new File(fileDir, fileName);
                        // For user u1, stamp S, version V and log "a.txt", the copy is
                        // "android-pull-log-u1-S-V.txt" and the archive is
                        // "android-pull-log-u1-S-V-a.tar.gz". Every log is copied to that same
                        // temp name, which the next log overwrites.
                        File tempFile = new File(tempFileDir, LOG_PRE + "-" + userParticipant + "-" + formatter.format(now) + "-" + ApkFileChecker.getVersionName(mService) + "."
                                + FilePathUtils.getFileExtension(fileName));
                        // the log's own name keeps the uploads of one request apart
                        File curLogFile = new File(tempFileDir, LOG_PRE + "-" + userParticipant + "-" + formatter.format(now) + "-" + ApkFileChecker.getVersionName(mService) + "-"
                                + fileName.substring(0, fileName.length() - FILE_TXT.length()) + ".tar.gz");
                        LogUploader.copyFile(origin, tempFile);

                        // compress the copied log
                        GzipCompressor gzip = new GzipCompressor(tempFile, curLogFile);
                        gzip.compress();

                        // send to server
                        boolean result;
                        // Up to three attempts. A failed post, a missing or error reply, a
                        // non-LogExistenceIQ reply, or the answer "false" each lead to the next
                        // attempt; only "true" stops early.
                        for(int i=0; i<3; i++){
                            // upload the log file into the directory the server asked for
                            result = LogUploader.postReport(mService, curLogFile, 4, "https://" + JeApplication.serverAddr.getEimHttpsIP(mService) + ":"
                                    + JeApplication.serverAddr.getEimHttpsPort(mService) + reportPath + curLogFile.getName());
                            if(result){
                                // if successful, get log existence
                                LogExistenceIQ getPacket = new LogExistenceIQ();
                                getPacket.setLogName(curLogFile.getName());
                                getPacket.setLogSize(String.valueOf(curLogFile.length()));
                                // The existence query goes to the "jeutils" subdomain of the
                                // connected service and names the archive along with its size in
                                // bytes.
                                getPacket.setTo("jeutils." + mConnection.getServiceName());
                                IQ iq = ChatHelper.sendIqSync(mConnection, getPacket, IQ.Type.GET);
                                if(iq != null && iq.getType() != IQ.Type.ERROR && iq instanceof LogExistenceIQ){
                                    LogExistenceIQ logExistenceIQ = (LogExistenceIQ)iq;
                                    // An extras map without the archive's name throws here, and
                                    // the catch below then moves on to the next log file.
                                    if(logExistenceIQ.getExtras().get(curLogFile.getName()).toString().equals("false")){
                                        continue;
                                    }else if(logExistenceIQ.getExtras().get(curLogFile.getName()).toString().equals("true")){
                                        break;
                                    }
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    // A failure on one file is printed and the loop goes on with the next file, so
                    // one bad log does not stop the rest.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Resends one presence until the server echoes a presence from this user or three sends have
     * passed. start registers the echo listener before the thread runs.
     */
    class SendPresenceThread extends Thread {
        XMPPConnection mXmppConnection;
        private Presence mPresence;
        private PacketListener mPresenceListener;
        /**
         * Cleared by stopSend, which the echo listener calls from the connection's packet thread.
         */
        private boolean isRunning = true;
        /**
         * Number of the next send, starting at 1. A value of 4 means three sends went unanswered.
         */
        private int count = 1;

        public SendPresenceThread(XMPPConnection conn, Presence p) {
            mXmppConnection = conn;
            mPresence = p;
            Log.d(TAG, "start a SendPresenceThread to send Presence to server");
        }

        public void stopSend() {
            Log.d(TAG, "stop a SendPresenceThread");
            isRunning = false;
        }

        /**
         * With no echo, the thread sends at count 1, 2 and 3, waiting ten seconds after each. At
         * count 4 it reports a connection error, drops its listener and ends.
         */
        public void run() {
            while (isRunning) {

                try {
                    if (count <= 3) {
                        Log.d(TAG, "send Presence to server");
                        mXmppConnection.sendPacket(mPresence);
                        count++;
                    } else {
                        mXmppConnection.notifyConnectionError(new Exception("Send Presence error"));
                        mXmppConnection.removePacketListener(mPresenceListener);
                        break;
                    }
                    // The ten-second wait is split into one-second sleeps so that stopSend ends it
                    // within about a second.
                    for (int i = 0; i < 10; i++) {
                        if (isRunning) {
                            Thread.sleep(1000);
                        } else {
                            break;
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            JeLog.d(TAG, "Thread is stopped");
        }

        public synchronized void start() {
            // stop resending once the server echoes our own presence
            mPresenceListener = new PacketListener() {

                public void processPacket(Packet packet) {
                    Presence msg = (Presence) packet;
                    if (StringUtils.parseName(msg.getFrom()).equals(
                            EimServerConfig.getUserName(mService))) {
                        JeLog.d(TAG, "get respone Presence from server, to interrupt send thread");
                        stopSend();
                        mXmppConnection.removePacketListener(this);
                    }
                }

            };
            // Accepts every presence; the listener then keeps only those whose sender name matches
            // the configured user name.
            PacketFilter receivedPresence = new PacketFilter() {

                @Override
                public boolean accept(Packet packet) {
                    return (packet instanceof Presence);
                }

            };
            // Registered before the thread starts so an echo of the first send can already stop
            // the loop.
            mXmppConnection.addPacketListener(mPresenceListener, receivedPresence);
            super.start();
        }

    }

    /**
     * Forwards only the avatar id and type to remote listeners; the list of AvatarInfo is not
     * passed on.
     */
    class AvatarEventListener implements AvatarChangeListener{

        @Override
        public void onAvatarChange(String avatarId, String type , List<AvatarInfo> avatars) {
            // beginBroadcast must be matched by the finishBroadcast in finally, or the next
            // broadcast cannot start.
            int n = mAvatarListeners.beginBroadcast();
            try {
                for (int i = 0; i < n; i++) {
                    (mAvatarListeners.getBroadcastItem(i)).onAvatarChange(avatarId, type);
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                mAvatarListeners.finishBroadcast();
            }
        }
    }
}
