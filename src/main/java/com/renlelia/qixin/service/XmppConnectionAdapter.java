/*
 * Wraps a Smack XMPPConnection as the IXmppConnection binder stub, so other components can
 * connect, log in, and query the server through one object. Remote clients register
 * IConnectionListener and ILoginListener callbacks in two RemoteCallbackLists. The inner
 * ConnectionListenerAdapter maps Smack connection events, such as stream errors, into numeric
 * close reasons and relays them to those callbacks. The background login thread repeats connect
 * then login until one succeeds, with a countdown between attempts. After a success it starts the
 * login-dependent modules, syncs the server clock offset, and rebuilds the local department tables
 * from the tenement list. The other methods send single IQ requests to server subdomains and
 * either return the reply or store it through ConfigUtils and PreferenceStore.
 */
package com.renlelia.qixin.service;

import android.content.Context;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.github.orangegangsters.lollipin.lib.managers.LockUserManager;
import com.renlelia.qixin.CoreService;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.TaskExecutor;
import com.renlelia.qixin.ping.PingRequest;
import com.renlelia.qixin.protocol.CheckPwdChangedIQ;
import com.renlelia.qixin.protocol.DiscoInfoQueryIQ;
import com.renlelia.qixin.protocol.ForcePwdChangeIQ;
import com.renlelia.qixin.protocol.GetSystemPropertyIQ;
import com.renlelia.qixin.protocol.GetTenementsIQ;
import com.renlelia.qixin.protocol.ModifyPwdIQ;
import com.renlelia.qixin.protocol.OfflineDiscoItemsIQ;
import com.renlelia.qixin.protocol.TimeQueryIQ;
import com.renlelia.qixin.providers.DepartmentDao;
import com.renlelia.qixin.providers.DepartmentDao2;
import com.renlelia.qixin.providers.TenementDao;
import com.renlelia.qixin.providers.UserDataProvider;
import com.renlelia.qixin.service.aidl.IConnectionListener;
import com.renlelia.qixin.service.aidl.ILoginListener;
import com.renlelia.qixin.service.aidl.IXmppConnection;
import com.renlelia.qixin.sqlcipher.DatabaseMigrator;
import com.renlelia.qixin.ui.SettingActivity;
import com.renlelia.qixin.ui.task.ChangeStatusTask;
import com.renlelia.qixin.ui.task.DownloadTokenTask;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.DepartmentTree;
import com.renlelia.qixin.utils.PasswordLockHelper;
import com.renlelia.qixin.utils.PreferenceStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.packet.DataForm;
import org.jivesoftware.smackx.packet.DiscoverInfo;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;

/**
 * Every broadcast over either callback list is bracketed by beginBroadcast and finishBroadcast.
 * RemoteCallbackList allows only one broadcast at a time per list, so broadcasts over
 * mConnListeners are made while holding this adapter's monitor.
 */
public class XmppConnectionAdapter extends IXmppConnection.Stub {
    static final String TAG = XmppConnectionAdapter.class.getSimpleName();
    private static final String ORGANALY_TAG = "OrgAnaly_" + TAG;
    /**
     * The wrapped Smack connection; every network call in this class goes through it.
     */
    final XMPPConnection mAdaptee;
    /**
     * Login-dependent code casts this context to CoreService, so it must be a CoreService for
     * those paths to work.
     */
    final Context mService;
    private final String NOT_AUTHORIZED = "SASL authentication DIGEST-MD5 failed: not-authorized";
    public final static int LOGIN_SUCC = 1;
    public final static int LOGIN_FAIL_AUTH_FAILED = -1;
    public final static int LOGIN_FAIL_UNKNOWN = -2;

    /**
     * Connection-event callbacks from remote clients; disconnect() unregisters all of them, so
     * clients must add themselves again afterwards.
     */
    final RemoteCallbackList<IConnectionListener> mConnListeners = new RemoteCallbackList<IConnectionListener>();
    /**
     * Login callbacks that receive authFailed, logined and the countdown ticks of loginingIn;
     * disconnect() also clears this list.
     */
    final RemoteCallbackList<ILoginListener> mLoginListeners = new RemoteCallbackList<ILoginListener>();

    /**
     * Reasons passed to IConnectionListener.connectionClosedOnError. The value 0 is also sent when
     * a stream error matches none of the cases below.
     */
    public final static int CONNECTION_CLOSE_ON_SERVER_CLOSE = 1;
    public final static int CONNECTION_CLOSE_ON_NETWORK_ERROR = 2;
    public final static int CONNECTION_CLOSE_ON_ACCOUNT_CONFLICT = 259;
    public final static int CONNECTION_CLOSE_ON_PASSWORD_BEEN_MODIFY = 260;
    public final static int CONNECTION_CLOSE_ON_ACCOUNT_DELETED = 261;
    public final static int CONNECTION_CLOSE_ON_ACCOUNT_STATUS_LIMITED = 262;
    public final static int CONNECTION_CLOSE_ON_COMPANY_DELETED = 263;
    public final static int CONNECTION_CLOSE_ON_COMPANY_STATUS_LIMITED = 264;
    public final static int CONNECTION_CLOSE_ON_RESOURCE_DELETED = 265;
    public final static int CONNECTION_CLOSE_ON_ACCOUNT_EXCEPTION = 266;
    public final static int CONNECTION_CLOSE_ON_LICENSE_DISABLED = 267; // 系统丢失授权

    /**
     * Close codes 259 through 267 all contain this bit: 259 is 0x100 + 3 and 267 is 0x100 + 11.
     * The codes 1 and 2 do not contain it, so a listener can separate the two groups with reason &
     * BIT_NEED_RELOGIN.
     */
    public final static int BIT_NEED_RELOGIN = 0x100;

    /**
     * Seconds left before the next background login attempt. The login thread counts it down, and
     * offlineLoginImmediately sets it to 0 from another thread, so it is volatile.
     */
    volatile int mOfflineLoginRemindSeconds = 6;
    /**
     * Once set by terminateOfflineLogin, the background login loop stops before its next attempt.
     */
    volatile boolean mIsTerminateOfflineLogin = false;
    /**
     * A single instance is kept so login() can remove it before adding it again, which keeps at
     * most one ping responder on the connection.
     */
    private final PingListener mPingListener = new PingListener();
    /**
     * Credentials and resource copied from the connection configuration during login().
     */
    private String mLoginUsername;
    private String mPassword;
    private String mResource;
    /**
     * Node queried through service discovery by queryOfflineMessagesCount, following the XEP-0013
     * flexible offline message retrieval scheme.
     */
    private static final String namespace = "http://jabber.org/protocol/offline";

    public XmppConnectionAdapter(Context context, XMPPConnection adaptee) {
        mAdaptee = adaptee;
        mService = context;
    }

    /**
     * A null listener is ignored rather than registered; the three methods below do the same.
     */
    @Override
    public void addConnectionListener(IConnectionListener l) throws RemoteException {
        if (l != null) {
            mConnListeners.register(l);
        }
    }

    @Override
    public void removeConnectionListener(IConnectionListener l) {
        if (l != null) {
            mConnListeners.unregister(l);
        }
    }

    @Override
    public void addLoginListener(ILoginListener l) {
        if (l != null) {
            mLoginListeners.register(l);
        }
    }

    @Override
    public void removeLoginListener(ILoginListener l) {
        if (l != null) {
            mLoginListeners.unregister(l);
        }
    }

    /**
     * Registered on the Smack connection by connect() after each successful connect, and converts
     * each Smack callback into a broadcast to mConnListeners.
     */
    class ConnectionListenerAdapter implements ConnectionListener {

        /**
         * Holds the outer adapter's monitor during the broadcast so it cannot overlap another
         * broadcast on the same list.
         */
        @Override
        public synchronized void connectionClosed() {
            JeLog.d(TAG, "connectionClosed");

            synchronized (XmppConnectionAdapter.this) {
                int N = mConnListeners.beginBroadcast();
                for (int i = 0; i < N; i++) {
                    IConnectionListener l = mConnListeners.getBroadcastItem(i);
                    if (l != null) {
                        try {
                            l.connectionClosed();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                mConnListeners.finishBroadcast();
            }
        }

        /**
         * Works out an integer reason from the error and records the matching flags in ConfigUtils
         * before notifying listeners. Only XMPPException carries a stream error; any other
         * exception type is reported as a network error.
         */
        @Override
        public synchronized void connectionClosedOnError(Exception error) {
            JeLog.d(TAG, "connectionClosedOnError");

            // The reason stays 0 when the XMPPException has no stream error or when its code
            // matches none of the branches.
            int reason = 0;
            if (error instanceof XMPPException) {
                StreamError streamError = ((XMPPException) error).getStreamError();
                JeLog.e(TAG, "connect Closed, error is : " + String.valueOf(streamError));

                if (streamError != null) {
                    String errCode = streamError.getCode();
                    // A conflict code stops offline login and marks the kick-out as a login
                    // conflict.
                    if ("conflict".equals(errCode)) {
                        reason = CONNECTION_CLOSE_ON_ACCOUNT_CONFLICT;
                        JeLog.d(TAG, "other terminal use this account to login, so kick us out!");

                        ConfigUtils.setLoginConflict(mService, true);
                        ConfigUtils.setOfflineLoginDisabled(mService, true);
                    } else if ("not-authorized".equals(errCode)) {
                        reason = CONNECTION_CLOSE_ON_PASSWORD_BEEN_MODIFY;
                        JeLog.d(TAG, "Other terminal changed the password, so kick us out!");

                        ConfigUtils.clearPassword(mService);
                        ConfigUtils.setPasswordModified(mService, true);
                        ConfigUtils.setOfflineLoginDisabled(mService, true);
                        ConfigUtils.saveKickReason(mService, streamError.getText());
                    } else if ("server_close_stream".equals(errCode)) {
                        // the server closed the stream
                        reason = CONNECTION_CLOSE_ON_SERVER_CLOSE;
                    } else if ("policy-violation".equals(errCode)) {
                        // With policy-violation, the finer reason comes from the stream error's
                        // reason string. An unrecognised string leaves the reason at 0, but the
                        // flags below are still set.
                        String reasonStr = streamError.getReason();

                        if ("userDeleted".equals(reasonStr)) {
                            // this account has been deleted
                            reason = CONNECTION_CLOSE_ON_ACCOUNT_DELETED;
                            ConfigUtils.setAccountDeleted(mService, true);
                        } else if ("userStatusLimited".equals(reasonStr)) {
                            // this account has been disabled
                            reason = CONNECTION_CLOSE_ON_ACCOUNT_STATUS_LIMITED;
                        } else if ("companyDeleted".equals(reasonStr)) {
                            // this company has been deleted
                            reason = CONNECTION_CLOSE_ON_COMPANY_DELETED;
                        } else if ("companyStatusLimited".equals(reasonStr)) {
                            // this company has been disabled
                            reason = CONNECTION_CLOSE_ON_COMPANY_STATUS_LIMITED;
                        } else if ("resourceLimited".equals(reasonStr)) {
                            // resource is not enough
                            reason = CONNECTION_CLOSE_ON_RESOURCE_DELETED;
                        } else if ("licenseDisabled".equals(reasonStr)) {
                            // check license failed
                            reason = CONNECTION_CLOSE_ON_LICENSE_DISABLED;
                        }
                        // These flags are set for every policy-violation, whichever reason string
                        // came with it.
                        ConfigUtils.setPolicyViolation(mService, true);
                        ConfigUtils.saveKickReason(mService, streamError.getText());
                        ConfigUtils.setOfflineLoginDisabled(mService, true);
                    }
                }
            } else {
                // For example, an IOException from a dropped socket ends up here and is reported
                // as CONNECTION_CLOSE_ON_NETWORK_ERROR, which is 2.
                reason = CONNECTION_CLOSE_ON_NETWORK_ERROR;
            }

            JeLog.d(TAG, "connectionClosedOnError, reason: " + reason);
            // The ConfigUtils flags are written before this broadcast, so a listener reading them
            // from its callback sees the new state.
            synchronized (XmppConnectionAdapter.this) {
                int N = mConnListeners.beginBroadcast();
                for (int i = 0; i < N; i++) {
                    IConnectionListener l = mConnListeners.getBroadcastItem(i);
                    if (l != null) {
                        try {
                            l.connectionClosedOnError(reason);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                mConnListeners.finishBroadcast();
            }
            JeLog.d(TAG, "connectionClosedOnError finish");
        }

        @Override
        public synchronized void reconnectingIn(int seconds, int attempt) {
            JeLog.d(TAG, "reconnectingIn " + seconds + " seconds");

            synchronized (XmppConnectionAdapter.this) {
                int N = mConnListeners.beginBroadcast();
                for (int i = 0; i < N; i++) {
                    IConnectionListener l = mConnListeners.getBroadcastItem(i);
                    if (l != null) {
                        try {
                            l.reconnectingIn(seconds, attempt);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                mConnListeners.finishBroadcast();
            }
        }

        @Override
        public synchronized void reconnectionFailed(Exception error) {
            JeLog.d(TAG, "reconnectionFailed");

            synchronized (XmppConnectionAdapter.this) {
                int N = mConnListeners.beginBroadcast();
                for (int i = 0; i < N; i++) {
                    IConnectionListener l = mConnListeners.getBroadcastItem(i);
                    if (l != null) {
                        try {
                            l.reconnectionFailed();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                mConnListeners.finishBroadcast();
            }
        }

        @Override
        public void reconnectionSuccessful() {
            JeLog.d(TAG, "reconnectionSuccessful");
            synchronized (XmppConnectionAdapter.this) {
                int N = mConnListeners.beginBroadcast();
                for (int i = 0; i < N; i++) {
                    IConnectionListener l = mConnListeners.getBroadcastItem(i);
                    if (l != null) {
                        try {
                            l.reconnectionSuccessful();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }

                mConnListeners.finishBroadcast();
            }
        }
    }

    @Override
    public void cleanupConnection() {
        JeLog.d(TAG, "Login process, cleanupConnection called");
        if (mAdaptee.isConnected()) {
            mAdaptee.cleanupConnection();
        }
    }

    /**
     * Always returns true. The socket is closed first, then listeners get didDisconnect, then both
     * callback lists are emptied.
     */
    @Override
    public boolean disconnect() {
        if (mAdaptee.isConnected()) {
            mAdaptee.disconnect();
        }
        // The unregistering loop runs as a separate broadcast pass after the notification pass has
        // been finished.
        synchronized (this) {
            JeLog.d(TAG, "didDisconnect");

            int N = mConnListeners.beginBroadcast();
            for (int i = 0; i < N; i++) {
                IConnectionListener l = mConnListeners.getBroadcastItem(i);
                if (l != null) {
                    try {
                        l.didDisconnect();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            mConnListeners.finishBroadcast();

            // clear all registered listeners
            N = mConnListeners.beginBroadcast();
            for (int i = 0; i < N; i++) {
                IConnectionListener l = mConnListeners.getBroadcastItem(i);
                mConnListeners.unregister(l);
            }
            mConnListeners.finishBroadcast();
        }

        // Login listeners are emptied outside the adapter's monitor, in the same way as the
        // connection listeners above.
        int N = mLoginListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            ILoginListener l = mLoginListeners.getBroadcastItem(i);
            mLoginListeners.unregister(l);
        }
        mLoginListeners.finishBroadcast();

        return true;
    }

    @Override
    public String getXmppUser() {
        return mAdaptee.getUser();
    }

    @Override
    public String getBareXmppUser() {
        // Strips the resource part, so "user@host/res" becomes "user@host".
        return StringUtils.parseBareAddress(mAdaptee.getUser());
    }

    @Override
    public String getServiceName() {
        return mAdaptee.getServiceName();
    }

    @Override
    public boolean isConnected() {
        return mAdaptee.isConnected();
    }

    @Override
    public boolean isAuthentificated() {
        return mAdaptee.isAuthenticated();
    }

    @Override
    public void terminateOfflineLogin() {
        mIsTerminateOfflineLogin = true;
    }

    /**
     * The argument is passed straight to the Smack connect call. The method returns true when a
     * connection already exists, without reconnecting or adding a listener.
     */
    @Override
    public boolean connect(int nothing) {
        boolean connected = true;

        if (mAdaptee.isConnected()) {
            JeLog.d(TAG, "Already connected, return true directly!");
        } else {
            try {
                mAdaptee.connect(nothing);
                // The adapter is attached only if the connection is really up, so each call that
                // actually connects adds a new ConnectionListenerAdapter.
                if (isConnected()) {
                    mAdaptee.addConnectionListener(new ConnectionListenerAdapter());
                }
            } catch (XMPPException ex) {
                if (ex != null && ex.getXMPPError() != null && ex.getXMPPError().getCondition() != null) {
                    JeLog.e(TAG, "Error while connecting: " + ex.getXMPPError().getCondition());
                }
                connected = false;
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                connected = false;
            }
        }
        return connected;
    }

    // Returns LOGIN_SUCC, LOGIN_FAIL_AUTH_FAILED or LOGIN_FAIL_UNKNOWN
    @Override
    public int login() {
        // Starts as the unknown failure, so any early return other than a 401 from the server
        // reports LOGIN_FAIL_UNKNOWN.
        int loginResult = LOGIN_FAIL_UNKNOWN;
        if (mAdaptee.isConnected() && mAdaptee.isAuthenticated()) {
            JeLog.d(TAG, "[###Login Process###]Already authenticated, return true directly!");
            loginResult = LOGIN_SUCC;
        } else {
            // Features must be announced to the discovery manager before authentication, so the
            // client's disco#info answer already lists them when the session starts.
            initFeatures();

            /*
             * 初始化 PingListener
             */
            PacketTypeFilter pingFilter = new PacketTypeFilter(PingRequest.class);
            // Removing the listener before adding it means a repeated login never leaves two ping
            // responders on the connection.
            mAdaptee.removePacketListener(mPingListener);
            mAdaptee.addPacketListener(mPingListener, pingFilter);

            // Authentification the user
            try {
                mLoginUsername = mAdaptee.getConfiguration().getUsername();
                mPassword = mAdaptee.getConfiguration().getPassword();
                mResource = mAdaptee.getConfiguration().getResource();
                JeLog.d(TAG, "[###Login Process###]try to login, username:" + mLoginUsername + ", pwd:" + ChatHelper.maskSecret(mPassword) + ", res:" + mResource);
                // Throws XMPPException on failure, which skips every step below up to the catch
                // block.
                mAdaptee.login(mLoginUsername, mPassword, mResource);
                // The full JID is saved, and the per-user name built from it next joins the local
                // part and the server with an underscore; for example, "user@host/res" becomes
                // "user_host".
                ConfigUtils.saveXmppUser(mService, mAdaptee.getUser());

                // 登录成功后，及时更新用户资料操作类
                String userName = StringUtils.parseName(mAdaptee.getUser()) + "_" + StringUtils.parseServer(mAdaptee.getUser());
                JeLog.d(TAG, "[###Login Process###]createUserPref " + userName);
                // The user preferences must exist first, because setupAppsPasswordLock reads
                // PreferenceStore.fileName, which is set by this call.
                PreferenceStore.createUserPref(mService, userName);
                // 用户登录会需要用户自己设置的PasswordLock
                setupAppsPasswordLock(mService, PreferenceStore.fileName);
                // Runs before createUserDB because the client.secretKey reply is stored in
                // JeApplication.defaultDomain, which createUserDB and importPresetContacts read.
                getClientKey();
                // If the user database cannot be created, login returns LOGIN_FAIL_UNKNOWN without
                // notifying listeners, even though the connection is already authenticated.
                if (!UserDataProvider.createUserDB(mService, userName, JeApplication.defaultDomain)) {
                    JeLog.d(TAG, "[###Login Process###]createUserDB fail");
                    return loginResult;
                }

                if ("xyjt".equalsIgnoreCase("xyjt")) {
                    DatabaseMigrator.importPresetContacts(mService, userName + "_dyqx.db", JeApplication.defaultDomain);
                }
                // 记录IM服务器最后连接时间
                PreferenceStore.saveLastLoginTime(mService, new Date().getTime());
            } catch (XMPPException ex) {
                ex.printStackTrace();
                JeLog.e(TAG, "[###Login Process###]login fail, ex msg: " + Log.getStackTraceString(ex));
                // Stays -1 when the exception has no XMPPError, which then falls through to
                // LOGIN_FAIL_UNKNOWN.
                int code = -1;
                if (ex != null && ex.getXMPPError() != null) {
                    code = ex.getXMPPError().getCode();
                }
                // Only a 401 is treated as bad credentials and sent to listeners as authFailed;
                // every other error returns LOGIN_FAIL_UNKNOWN quietly.
                if (code == 401) {
                    loginResult = LOGIN_FAIL_AUTH_FAILED;
                    int N = mLoginListeners.beginBroadcast();
                    for (int i = 0; i < N; i++) {
                        ILoginListener l = mLoginListeners.getBroadcastItem(i);
                        if (l != null) {
                            try {
                                l.authFailed();
                            } catch (RemoteException e) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    mLoginListeners.finishBroadcast();
                }
                return loginResult;
            }

            // Reached only when authentication and database setup both succeeded. In
            // startLoginInBackground, fireLoginedListeners then broadcasts logined a second time.
            int N = mLoginListeners.beginBroadcast();
            for (int i = 0; i < N; i++) {
                ILoginListener l = mLoginListeners.getBroadcastItem(i);
                if (l != null) {
                    try {
                        l.logined();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            mLoginListeners.finishBroadcast();

            loginResult = LOGIN_SUCC;
        }
        return loginResult;
    }

    /**
     * The parameter receives PreferenceStore.fileName from login(), so the lock is keyed by the
     * per-user preference file name.
     */
    private void setupAppsPasswordLock(Context context, String userName) {
        LockUserManager lockManager = LockUserManager.getInstance();
        lockManager.setUserId(userName);
        lockManager.setLockSettingListener(PasswordLockHelper.getLockSetting(context));
        SettingActivity.setupPasswordLock(context);
    }

    /**
     * Gets or creates the discovery manager for this connection and adds the client's supported
     * namespaces. Adding a feature twice is harmless because features are kept as a set in Smack.
     */
    private void initFeatures() {
        ServiceDiscoveryManager sdm = ServiceDiscoveryManager.getInstanceFor(mAdaptee);
        if (sdm == null)
            sdm = new ServiceDiscoveryManager(mAdaptee);

        // Standard XMPP namespaces: service discovery, entity capabilities, user avatar and user
        // nickname. The "+notify" entries ask for PEP notifications of those nodes.
        sdm.addFeature("http://jabber.org/protocol/disco#info");
        sdm.addFeature("http://jabber.org/protocol/caps");
        sdm.addFeature("urn:xmpp:avatar:metadata");
        sdm.addFeature("urn:xmpp:avatar:metadata+notify");
        sdm.addFeature("urn:xmpp:avatar:data");

        sdm.addFeature("http://jabber.org/protocol/nick");
        sdm.addFeature("http://jabber.org/protocol/nick+notify");

        // ping
        sdm.addFeature("urn:xmpp:ping");
    }

    /**
     * Returns true only when the connection is both authenticated and connected.
     */
    private boolean prepare() {
        return mAdaptee.isAuthenticated() && mAdaptee.isConnected();
    }

    private void discoverServerFeatures() {
        try {
            Iterator<DiscoverInfo.Identity> iter = ServiceDiscoveryManager.getInstanceFor(mAdaptee).discoverInfo(mAdaptee.getServiceName()).getIdentities();
            while (iter.hasNext()) {
                DiscoverInfo.Identity item = iter.next();
                if ("pubsub".equals(item.getCategory()) && "pep".equals(item.getType())) {
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getMsgAckFeature() {
        // Sends a disco#info query to the "jemessage." subdomain with a 5 second timeout; this
        // method does not read the reply.
        DiscoInfoQueryIQ inQuery = new DiscoInfoQueryIQ();
        inQuery.setTo("jemessage." + mAdaptee.getServiceName());

        ChatHelper.sendIqSyncWithTimeout(mAdaptee, inQuery, IQ.Type.GET, 5 * 1000);
    }

    @Override
    public void getTimeExtension() {

        // Asks the "jeutils." subdomain for its time and stores serverTime minus localTime in
        // milliseconds as the time offset.
        TimeQueryIQ r = new TimeQueryIQ();
        r.setType(IQ.Type.GET);
        r.setFrom(mAdaptee.getUser());
        r.setTo("jeutils." + mAdaptee.getServiceName());

        IQ iq = ChatHelper.sendIqSyncWithTimeout(mAdaptee, r, IQ.Type.GET, 5 * 1000);

        // A null reply means a timeout, and in that case nothing is saved, so any earlier stored
        // offset stays.
        long deltaTime = 0;
        if (iq != null) {
            // An error reply resets the stored offset to 0, so local time is used as is.
            if (iq.getType().toString().equals("error")) {
                deltaTime = 0;
                PreferenceStore.saveTimeOffset(mService, deltaTime);
            } else {
                // Any non-error reply is cast to TimeQueryIQ, so the provider for this query must
                // parse replies into that type.
                TimeQueryIQ tq = (TimeQueryIQ) iq;
                // The server time must be UTC with milliseconds and a literal Z, for example
                // 12:00:00.500Z. A string that fails to parse is printed and leaves the stored
                // offset unchanged.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                String date = tq.getTime();
                try {
                    Date serverDate = sdf.parse(date);
                    // A server clock 1500 ms ahead of the device gives +1500; a server clock 200
                    // ms behind gives -200.
                    deltaTime = serverDate.getTime() - new Date().getTime();
                    PreferenceStore.saveTimeOffset(mService, deltaTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    @Override
    public void getTenement(int type) {
        JeLog.d(ORGANALY_TAG, ">>> getTenement called");

        GetTenementsIQ r = new GetTenementsIQ();
        r.setIncludeDeps(true);
        r.setType(IQ.Type.GET);
        r.setTo("jeorganization." + mAdaptee.getServiceName());

        //获取公司信息采用3次重试机制
        IQ iq = ChatHelper.sendIqWithRetry(mAdaptee, r, IQ.Type.GET, 3, 30 * 1000);
        // Three attempts with a 30 second timeout each. If all fail, or the reply is an error or
        // of the wrong type, the failure is reported through the connection's error path and
        // nothing local changes.
        if (iq == null || iq.getType() == IQ.Type.ERROR || !(iq instanceof GetTenementsIQ)) {
            JeLog.d(TAG, "getTenement fail with retry 3");
            mAdaptee.notifyConnectionError(new Exception("getTenement error"));
            return;
        }

        // The t1 to t10 timestamps only feed the timing logs under ORGANALY_TAG.
        long t1 = System.currentTimeMillis();

        GetTenementsIQ gti = (GetTenementsIQ) iq;
        Map<String, String> remoteVersions = new HashMap<String, String>();
        Map<String, String> localVersions = new HashMap<String, String>();
        Map<String, Integer> depAction = new HashMap<String, Integer>();
        Map<String, Department> deptMap = new HashMap<String, Department>();
        // The tree holds every department from the unlocked tenements; updateDepartmentSort later
        // receives its full list.
        DepartmentTree departmentTree = new DepartmentTree();

        // 用本地version跟服务器version比对，找出所有需要更新和新增或者删除的department
        Map<String, String> dbDept = DepartmentDao.getInstance(mService).getDepartmentVersions();
        // The local versions are copied into a working map, from which matched ids are removed, so
        // only ids missing from the server remain.
        localVersions.putAll(dbDept);

        long t2 = System.currentTimeMillis();
        JeLog.d(ORGANALY_TAG, "[101] getAllVersions, time exhaust: " + (t2 - t1) + "ms");

        // 插入到临时表，采用Prepared语句
        SQLiteDatabase db = UserDataProvider.getHelperInstance(mService).getDatabase();
        // Prepared insert with seven positions: gid, status (the action code), tid, pid, name,
        // sortnum and version.
        StringBuilder sql = new StringBuilder("insert into ");
        sql.append("OrgUpdateList");
        sql.append("(").append("gid").append(",").append("status").append(",").append("tid").append(",").append("pid").append(",")
                .append("name").append(",").append("sortnum").append(",").append("version").append(") values (?,?,?,?,?,?,?)");

        // Statements that empty OrgUpdateList and reset its sqlite_sequence row, which restarts
        // the AUTOINCREMENT counter so the rows of each run are numbered from 1.
        StringBuffer sbOrgUpdateList = new StringBuffer("delete from ");
        sbOrgUpdateList.append("OrgUpdateList");
        String delOrgUpdateList = sbOrgUpdateList.toString();
        sbOrgUpdateList = new StringBuffer("update ");
        sbOrgUpdateList.append("sqlite_sequence").append(" set ")
                .append("seq").append(" = 0 where ").append("name").append(" = ")
                .append("'").append("OrgUpdateList").append("';");
        String resetOrgUpdateList = sbOrgUpdateList.toString();
        // Compiled once and reused for every row inside the transaction; it is closed in the
        // finally block below.
        SQLiteStatement preUpdate = db.compileStatement(sql.toString());
        int i = 0;
        List<Tenement> tenements = gti.getTenements();
        // The empty-list flag is written before the loop, so it shows the server's raw list,
        // including locked tenements.
        if (tenements.isEmpty()) {
            PreferenceStore.setTenementListEmpty(mService, true);
        } else {
            PreferenceStore.setTenementListEmpty(mService, false);
        }
        // Cleared first, then set again if any unlocked tenement offers the voice gateway, so the
        // flag never keeps a value from an earlier fetch.
        PreferenceStore.setVoiceGatewayEnabled(mService, false);
        for (final Tenement tenement : tenements) {//整理企业列表和部门列表
            TenementDao.getInstance(mService).saveTenement(tenement);
            // Locked tenements are still saved, but their departments are skipped; departments of
            // theirs already stored locally end up marked for deletion.
            if (tenement.getStatus().equals("lock")) {//冻结，不展示
                continue;
            }
            if (tenement.isVoiceGatewayEnable()) {//有免费电话
                PreferenceStore.setVoiceGatewayEnabled(mService, true);
            }
            for (Department dep : tenement.getDepartmentList()) {//构建元数据
                remoteVersions.put(dep.getID(), dep.getVersion());
                deptMap.put(dep.getID(), dep);
                // Root departments, those with an empty parent id, are numbered 0, 1, 2 and so on
                // in server order across all unlocked tenements; other departments keep their own
                // sortnum.
                if (TextUtils.isEmpty(dep.getParentID())) {
                    dep.setSortnum(i);
                    i++;
                }
                departmentTree.addDepartment(dep);
            }
        }
        // 已有的不变的，需更新的，需删除的，需添加的
        for (String depID : remoteVersions.keySet()) {
            // Action codes are 1 for new, 3 for a changed version, 0 for unchanged and 2 for
            // deleted. For example, local {A:v1, B:v1, C:v1} and remote {A:v1, B:v2, D:v1} give
            // A=0, B=3, D=1 and C=2.
            String version = localVersions.get(depID);
            if (TextUtils.isEmpty(version)) {
                // 如果本地数据库中没有，为新增部门
                depAction.put(depID, 1);
                // A new id is not in localVersions at all, so skipping the remove below changes
                // nothing.
                continue;
            } else if (!version.equals(remoteVersions.get(depID))) {
                // 版本号不同，需更新
                depAction.put(depID, 3);
            } else {
                // 版本号相同，可以不用更新
                depAction.put(depID, 0);
            }
            // Removing matched ids leaves localVersions holding only ids the server no longer
            // sends.
            localVersions.remove(depID);
        }
        // 剩下的为需要删除的部门
        for (String depID : localVersions.keySet()) {
            // Deleted ids have no Department in deptMap, so their rows hold only gid and status.
            depAction.put(depID, 2);
        }
        long t3 = System.currentTimeMillis();
        JeLog.d(ORGANALY_TAG, "[1] Analysis Tenements, time exhaust: " + (t3 - t2) + "ms");

        // 部门更新临时数据库OrgUpdateList
        db.beginTransaction();
        // Emptying the table and resetting its sequence are part of the same transaction as the
        // inserts, so they commit together with them.
        db.execSQL(delOrgUpdateList);
        db.execSQL(resetOrgUpdateList);
        try {
            for (String depID : depAction.keySet()) {
                Department dep = deptMap.get(depID);
                // Clearing the bindings makes the unbound positions NULL, which is how rows for
                // deleted departments get empty tid, pid, name, sortnum and version.
                preUpdate.clearBindings();
                preUpdate.bindString(1, depID);
                preUpdate.bindLong(2, depAction.get(depID));
                if (dep != null) {
                    preUpdate.bindString(3, dep.getTid());
                    preUpdate.bindString(4, dep.getParentID());
                    preUpdate.bindString(5, dep.getName());
                    preUpdate.bindLong(6, dep.getSortnum());
                    preUpdate.bindString(7, dep.getVersion());
                }
                preUpdate.executeInsert();
            }
            // Without this call, endTransaction rolls back, leaving OrgUpdateList as it was before
            // this run.
            db.setTransactionSuccessful();
        } finally {
            preUpdate.close();
            db.endTransaction();
        }
        long t4 = System.currentTimeMillis();
        JeLog.d(ORGANALY_TAG, "[2] update OrgUpdateList, time exhaust: " + (t4 - t3) + "ms");

        // Runs after the transaction has ended, so these steps see the committed action list.
        DepartOrganization.deleteDepartments(mService);
        long t7 = System.currentTimeMillis();
        JeLog.d(ORGANALY_TAG, "[3] clear deleted departments, time exhaust: " + (t7 - t4) + "ms");

        DepartOrganization.updateDepartmentSort(mService, departmentTree.getAllDepartments());
        long t8 = System.currentTimeMillis();
        JeLog.d(ORGANALY_TAG, "[4] updateDepartmentSort, time exhaust: " + (t8 - t7) + "ms");

        DepartmentDao.getInstance(mService).updateRootDepartmentNames();
        long t9 = System.currentTimeMillis();
        JeLog.d(ORGANALY_TAG, "[5] updateTopDepartmentName, time exhaust: " + (t9 - t8) + "ms");

        localVersions.clear();
        remoteVersions.clear();
        depAction.clear();
        deptMap.clear();

        // recovery organization status after get organization again
        DepartmentDao2 deptDao2 = DepartmentDao2.getInstance(mService);
        // Passing null asks about pending groups without narrowing the check; a resync runs only
        // when some are reported.
        if (deptDao2.hasPendingGroups(null)) {
            DepartOrganization.dataBaseSync(mService);
        }

        long t10 = System.currentTimeMillis();
        JeLog.d(ORGANALY_TAG, "<<< getTenements, total time exhaust: " + (t10 - t1) + "ms");
    }

    @Override
    public Tenement getTenementByTid(String tid) throws RemoteException {
        GetTenementsIQ r = new GetTenementsIQ();
        r.setTenementId(tid);
        r.setIncludeDeps(false);
        r.setType(IQ.Type.GET);
        r.setTo("jeorganization." + mAdaptee.getServiceName());

        //获取公司信息采用3次重试机制
        IQ iq = ChatHelper.sendIqWithRetry(mAdaptee, r, IQ.Type.GET, 3, 20 * 1000);
        if (iq == null || iq.getType() == IQ.Type.ERROR || !(iq instanceof GetTenementsIQ)) {
            return null;
        }
        GetTenementsIQ gti = (GetTenementsIQ) iq;
        List<Tenement> tenements = gti.getTenements();
        if (tenements != null && !tenements.isEmpty()) {
            return tenements.get(0);
        }
        return null;
    }

    @Override
    public void setUser(String user) {
        mAdaptee.setUser(user);
    }

    void updateTenementIconAsyncTask(String tid, String fingerprintHex) {
    }

    /**
     * Setting the countdown to 0 ends the background login wait at its next check, so the next
     * connect attempt starts within about a second.
     */
    public synchronized void offlineLoginImmediately() {
        mOfflineLoginRemindSeconds = 0;
    }

    @Override
    public void startLoginInBackground(final int mLoginStatus) {
        JeLog.d(TAG, "start to loginInBackground");

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A short pause before the first attempt; an interruption here is printed and
                    // the loop starts anyway.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The flag is checked only before each attempt, so a countdown already running
                // completes first.
                while (!mIsTerminateOfflineLogin) {
                    // login() runs only after connect(-1) returns true, because of short-circuit
                    // evaluation.
                    if (connect(-1) && ((login()) == LOGIN_SUCC)) {

                        // The steps after a login are sequential and blocking: modules and
                        // listeners, clock offset, message-ack discovery, then the tenement sync.
                        // Returning then ends this thread.
                        long timeBegin = System.currentTimeMillis();
                        // Login successful, update registered listeners
                        fireLoginedListeners(mLoginStatus);
                        // get server time
                        getTimeExtension();
                        // Check whether server support MessageAck feature
                        getMsgAckFeature();
                        // Get tenant info
                        getTenement(Tenement.TYPE_NOT_LOAD_DB);
                        JeLog.d(TAG, "loginInBackground spend time : " + (System.currentTimeMillis() - timeBegin));
                        return;
                    }

                    // With the default 6 the thread sleeps one second per tick and broadcasts 5,
                    // 4, 3, 2, 1 and 0. Afterwards the value is put back to 6 for the next round.
                    while (mOfflineLoginRemindSeconds > 0) {
                        try {
                            Thread.sleep(1000);
                            synchronized (XmppConnectionAdapter.this) {
                                // The check is repeated under the lock because
                                // offlineLoginImmediately may have set the value to 0 during the
                                // sleep; without it the count could go below 0.
                                if (mOfflineLoginRemindSeconds > 0) {
                                    mOfflineLoginRemindSeconds--;
                                }
                            }

                            // beginBroadcast throws IllegalStateException while another broadcast
                            // on mLoginListeners is in progress; the catch below keeps the
                            // countdown running in that case.
                            int N = mLoginListeners.beginBroadcast();
                            for (int i = 0; i < N; i++) {
                                ILoginListener l = mLoginListeners.getBroadcastItem(i);
                                if (l != null) {
                                    try {
                                        l.loginingIn(mOfflineLoginRemindSeconds);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            mLoginListeners.finishBroadcast();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                    // reset to 6 seconds
                    mOfflineLoginRemindSeconds = 6;
                }
            }
        });
    }

    @Override
    public void notifyConnectionError(String msg) {
        mAdaptee.notifyConnectionError(new Exception(msg));
    }

    @Override
    public void fireLoginedListeners(int mLoginStatus) {
        JeLog.d(TAG, "[###Login Process###]XmppConnectionAdapter fireLoginedListeners type " + mLoginStatus);

        startModulesBaseOnLogined(mLoginStatus);

        // Only status 12 activates the SIP account; this cast requires mService to be a
        // CoreService and sits outside any try block.
        if (mLoginStatus == 12) {
            JeLog.d(TAG, "[###Login Process###]XmppConnectionAdapter activeSipAccount");
            ((CoreService) mService).sipPhoneManager.activeSipAccount();
        }

        int N = mLoginListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            ILoginListener l = mLoginListeners.getBroadcastItem(i);
            if (l != null) {
                try {
                    l.logined();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        mLoginListeners.finishBroadcast();
        JeLog.d(TAG, "fireLoginedListeners end");
    }

    class PingListener implements PacketListener {
        /**
         * Answers server pings so the server keeps the session alive; ping packets reach it
         * through the PacketTypeFilter set up in login().
         */
        @Override
        public void processPacket(Packet packet) {
            if (packet instanceof PingRequest) {
                JeLog.d(TAG, "Ping recv from server, reply it");
                PingRequest ping = (PingRequest) packet;
                // Only GET pings are answered; result or error pings are ignored.
                if (ping.getType() == IQ.Type.GET) {
                    PingRequest pong = new PingRequest();
                    pong.setType(IQ.Type.RESULT);
                    pong.setTo(ping.getFrom());
                    // The reply reuses the request's packet id and goes back to the sender, which
                    // is how the server matches the pong to its ping.
                    pong.setPacketID(ping.getPacketID());
                    mAdaptee.sendPacket(pong);
                }
            }
        }
    }

    @Override
    public int modifyPwd(String oldPwd, String newPwd) {
        IQ iq;
        int res = 0;

        ModifyPwdIQ changepwd = new ModifyPwdIQ(oldPwd, newPwd);
        changepwd.setTo("jeprivacy." + mAdaptee.getServiceName());

        // Uses sendIqSync without an explicit timeout, unlike the other requests to "jeprivacy."
        // in this class.
        iq = ChatHelper.sendIqSync(mAdaptee, changepwd, IQ.Type.SET);

        if (iq == null) {
            res = 0;
        } else if (iq.getType() == IQ.Type.ERROR) {
            String errCode = iq.getError().getCondition();
            if (errCode.equals("item-not-found")) {
                res = 3;
            } else if (errCode.equals("not-allowed")) {
                res = 4;
            } else if (errCode.equals("not-authorized")) {
                res = 5;
            } else if (errCode.equals("internal-server-error")) {
                res = 6;
            } else if (errCode.equals("not-acceptable")) {
                res = 7;
                // For not-acceptable, the server's error message is kept as the password policy
                // text for display.
                String errMsg = iq.getError().getMessage();
                ConfigUtils.savePwdPolicyMessage(mService, errMsg);
            } else {
                res = 2;
            }
        } else {
            res = 1;
        }
        return res;
    }

    @Override
    public boolean queryIsFirstLogin() {
        IQ iq;
        boolean changed = false;

        CheckPwdChangedIQ pwdChangedAuthRequest = new CheckPwdChangedIQ();
        pwdChangedAuthRequest.setTo("jeprivacy." + mAdaptee.getServiceName());
        iq = ChatHelper.sendIqSync(mAdaptee, pwdChangedAuthRequest, IQ.Type.GET);

        if (iq != null) {
            if (iq.getType() == IQ.Type.ERROR) {
                changed = false;
            } else if (iq instanceof CheckPwdChangedIQ) {
                changed = ((CheckPwdChangedIQ) iq).isChanged();
            }
        }
        return changed;
    }

    @Override
    public boolean queryIsForcePwdChange() {
        IQ iq;
        boolean isForce = false;

        ForcePwdChangeIQ forcePwdChangeIQ = new ForcePwdChangeIQ();
        forcePwdChangeIQ.setTo("jeprivacy." + mAdaptee.getServiceName());
        // Waits at most 3 seconds, and a timeout counts as not forced.
        iq = ChatHelper.sendIqSyncWithTimeout(mAdaptee, forcePwdChangeIQ, IQ.Type.GET, 3 * 1000);

        if (iq != null) {
            if (iq.getType() == IQ.Type.ERROR) {
                isForce = false;
            } else if (iq instanceof ForcePwdChangeIQ) {
                isForce = ((ForcePwdChangeIQ) iq).isForce();
                // The policy text is saved only when the server forces a change.
                if (isForce) {
                    String text = ((ForcePwdChangeIQ) iq).getText();
                    ConfigUtils.savePwdPolicyMessage(mService, text);
                }
            }
        }
        return isForce;
    }

    @Override
    public String getSystemProperty(String propertyKey) {
        IQ iq;
        String propertyValue = "";

        GetSystemPropertyIQ get = new GetSystemPropertyIQ();
        // The key is sent with an empty value as a placeholder, and the server fills in the value
        // in its reply.
        get.putProperty(propertyKey, "");
        get.setTo("jeprivacy." + mAdaptee.getServiceName());

        iq = ChatHelper.sendIqSyncWithTimeout(mAdaptee, get, IQ.Type.GET, 10 * 1000);

        if (iq != null) {
            if (iq.getType() == IQ.Type.ERROR) {
                // do nothing
            } else if (iq instanceof GetSystemPropertyIQ) {
                GetSystemPropertyIQ result = (GetSystemPropertyIQ) iq;
                propertyValue = result.getPropertyValue(propertyKey);
            }
        }
        return propertyValue;
    }

    /**
     * Sends all keys in one request with a 10 second timeout. Each returned pair is stored through
     * ConfigUtils, except client.secretKey.
     */
    public void getSystemProperty(java.util.List<String> propertyKeys) {
        IQ iq;

        GetSystemPropertyIQ get = new GetSystemPropertyIQ();
        get.addPropertyKeys(propertyKeys);
        get.setTo("jeprivacy." + mAdaptee.getServiceName());

        iq = ChatHelper.sendIqSyncWithTimeout(mAdaptee, get, IQ.Type.GET, 10 * 1000);

        if (iq != null) {
            if (iq.getType() == IQ.Type.ERROR) {
                // do nothing
            } else if (iq instanceof GetSystemPropertyIQ) {
                GetSystemPropertyIQ result = (GetSystemPropertyIQ) iq;
                // The properties map is iterated without generic types, so each entry is cast to a
                // String-to-String entry.
                Iterator<?> it = result.getProperties().entrySet().iterator();
                while (it.hasNext()) {

                    Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();

                    // the client secret key is not written to the log
                    Log.d(TAG, "Key = " + entry.getKey() + ", Value = "
                            + ("client.secretKey".equals(entry.getKey()) ? "***" : entry.getValue()));
                    // The secret key is stored in JeApplication.defaultDomain instead of the
                    // config store; a missing or failed reply leaves the previous value there.
                    if (entry.getKey().equals("client.secretKey")) {
                        JeApplication.defaultDomain = entry.getValue();
                    } else {
                        ConfigUtils.setProperty(mService, entry.getKey(), entry.getValue());
                    }
                }
            }
        }
    }

    /**
     * Called from login() before the user database is opened, so the requested properties are in
     * place for later steps.
     */
    private void getClientKey() {
        JeLog.d(TAG, "[###Login Process###]getClientKey");
        List<String> keys = new ArrayList<String>();
        keys.add("client.secretKey");
        keys.add("plugin.eim.virtualFS.offline.maxUploadFileSize");
        keys.add("plugin.eim.virtualFS.chatRoomShared.maxUploadFileSize");
        keys.add("client.secretKey");
        keys.add("client.oauth.userIdentify");
        keys.add("client.eim.virtualFS.mobile.wifiNoticeFileSize");
        getSystemProperty(keys);
    }

    /**
     * Returns without doing anything when there is no context. Otherwise it casts mService to
     * CoreService for each module call.
     */
    public void startModulesBaseOnLogined(int type) {
        if (mService == null) {
            JeLog.d(TAG, "[###Login Process###]XmppConnectionAdapter mService == null return");
            return;
        }

        JeLog.d(TAG, "[###Login Process###]XmppConnectionAdapter startTelephoneListen,getPrivacySipConfig, getAllAppInfos, ChangeStatusTask, DownLoadTokenTask called");

       // The steps run in order inside one try, so an exception in an early step skips the later
       // ones, including the online-status and token tasks.
       try {
            ((CoreService)mService).callerDisplayManager.startTelephoneListen();

            ((CoreService)mService).sipPhoneManager.getPrivacySipConfig();

            ((CoreService)mService).appManager.getAllAppInfos();
            // notify server we are online
            ChangeStatusTask ChangeStatusTask = new ChangeStatusTask(
                    ((CoreService)mService).userManager);
            // Each task gets a fresh cached thread pool, so these two tasks never wait behind each
            // other or behind other AsyncTasks.
            ChangeStatusTask.executeOnExecutor(Executors.newCachedThreadPool());

            //refresh user's token
            new DownloadTokenTask((CoreService)mService, mService)
                    .executeOnExecutor(Executors.newCachedThreadPool());
        } catch (IllegalArgumentException e){
           e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void disableServerMessagePush() {
        JeLog.d(TAG, "Login process, disableServerMessagePush called");
        // Sends the offline disco-items request with no explicit recipient; the result is only
        // logged, and nothing is returned or stored.
        OfflineDiscoItemsIQ discoItemsIQ = new OfflineDiscoItemsIQ();
        discoItemsIQ.setType(IQ.Type.GET);
        IQ iq = ChatHelper.sendIqSync(mAdaptee, discoItemsIQ, discoItemsIQ.getType());
        if (iq != null && iq.getType() != IQ.Type.ERROR) {
            JeLog.d(TAG, "disableServerMessagePush suc");
        } else {
            JeLog.d(TAG, "disableServerMessagePush fail");
        }
    }

    /**
     * Reads the offline message count from the server's discovery data for the offline node. It
     * returns 0 when there is no discovery manager, no data form, or an XMPPException.
     */
    public int queryOfflineMessagesCount() {
        try {
            ServiceDiscoveryManager disco = ServiceDiscoveryManager.getInstanceFor(mAdaptee);
            if (null == disco) {
                JeLog.d(TAG, "serviceDiscoveryManager is null");
                return 0;
            }
            // A null target addresses the user's own server; the count is carried in the
            // jabber:x:data extension of the disco#info reply.
            DataForm info = (DataForm) disco.discoverInfo(null, namespace).getExtension("x", "jabber:x:data");
            if (null == info) {
                return 0;
            }

            Form extendedInfo = new Form(info);
            if (null != extendedInfo) {
                // Only the first value of the number_of_messages field is parsed. Only
                // XMPPException is caught here, so a missing field or a non-numeric value reaches
                // the caller.
                Iterator<?> it = extendedInfo.getField("number_of_messages").getValues();
                return Integer.parseInt((String) it.next());
            }

        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Asks the server to purge all stored offline messages and waits for a matching reply. It
     * throws XMPPException when no reply arrives within the packet reply timeout or when the reply
     * carries an error.
     */
    public void deleteOfflineMessages() throws XMPPException {
        // Create the offline message request
        OfflineMessageRequest request = new OfflineMessageRequest();
        request.setPurge(true);
        PacketIDFilter responseFilter = new PacketIDFilter(
                request.getPacketID());
        // The collector is created before the request is sent, so a reply that arrives at once is
        // not missed.
        PacketCollector collector = mAdaptee.createPacketCollector(responseFilter);

        // Send the request.
        mAdaptee.sendPacket(request);

        // Wait for a reply.
        IQ response = (IQ) collector.nextResult(SmackConfiguration
                .getPacketReplyTimeout());

        // Cancelled before the checks below so the collector is removed from the connection on
        // every path, including the throwing ones.
        collector.cancel();

        if (response == null) {
            throw new XMPPException("No response from server.");
        } else if (response.getError() != null) {
            throw new XMPPException(response.getError());
        }

        JeLog.d(TAG, "deleteOfflineMessages suc");
    }
}
