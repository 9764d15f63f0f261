/*
 * Runs the messaging client's background service: it builds one XMPP connection, registers the
 * stanza parsers for it, and constructs the manager objects around that single connection, handing
 * most of them to clients through the bound binder. onCreate calls initManagers, which first calls
 * setupConnection (connection, PEP and avatar managers, provider registration) so that each
 * manager is built on an already configured connection. When the stored login state equals 22, it
 * also requests the server address, starts an automatic login task once that succeeds, and
 * attaches a reconnect listener. A network-change receiver is registered in onCreate and removed
 * in onDestroy, which also disconnects and then kills the process.
 */
package com.renlelia.qixin;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import com.renlelia.qixin.protocol.AppInfosIQProvider;
import com.renlelia.qixin.protocol.ArchiveIQProvider;
import com.renlelia.qixin.protocol.ChatRoomProvider;
import com.renlelia.qixin.protocol.ChatRoomIqProvider;
import com.renlelia.qixin.protocol.DeleteArchiveEventProvider;
import com.renlelia.qixin.protocol.ExternalLinkIQProvider;
import com.renlelia.qixin.protocol.FriendApplyExtensionProvider;
import com.renlelia.qixin.protocol.FriendIQProvider;
import com.renlelia.qixin.protocol.IdentifiedExtensionProvider;
import com.renlelia.qixin.protocol.IsChatAvailableIQProvider;
import com.renlelia.qixin.protocol.ProcessedStateEventProvider;
import com.renlelia.qixin.protocol.TenementExtensionProvider;
import com.renlelia.qixin.protocol.OrgIQProvider;
import com.renlelia.qixin.protocol.FileMessageExtensionProvider;
import com.renlelia.qixin.protocol.SipAccountIQProvider;
import com.renlelia.qixin.protocol.JeEventProvider;
import com.renlelia.qixin.protocol.OfflineFileProvider;
import com.renlelia.qixin.protocol.OrgEventProvider;
import com.renlelia.qixin.protocol.AvatarIQProvider;
import com.renlelia.qixin.protocol.PropertyUpdateProvider;
import com.renlelia.qixin.protocol.ConfigIQProvider;
import com.renlelia.qixin.protocol.PromotionItemsProvider;
import com.renlelia.qixin.protocol.PublicAccountExtensionProvider;
import com.renlelia.qixin.protocol.PublicAccountIQProvider;
import com.renlelia.qixin.protocol.AppEventParser;
import com.renlelia.qixin.protocol.RichMessageProvider;
import com.renlelia.qixin.protocol.UserIQProvider;
import com.renlelia.qixin.protocol.PresenceIQProvider;
import com.renlelia.qixin.protocol.TopContactsExtensionProvider;
import com.renlelia.qixin.protocol.QueryIQProvider;
import com.renlelia.qixin.protocol.UploadDirExtensionProvider;
import com.renlelia.qixin.protocol.ClientVersionUpdateProvider;
import com.renlelia.qixin.protocol.VersionIQProvider;
import com.renlelia.qixin.protocol.ConferenceEventParser;
import com.renlelia.qixin.protocol.JeExtensionProvider;
import com.renlelia.qixin.callerdisplay.CallerDisplayManager;
import com.renlelia.qixin.pubsub.avatar.AvatarManager;
import com.renlelia.qixin.pubsub.avatar.PepListener;
import com.renlelia.qixin.pubsub.event.PubSubEventManager;
import com.renlelia.qixin.ping.PingRequest;
import com.renlelia.qixin.rpc.JeJSONRPCException;
import com.renlelia.qixin.servercachetransfer.CacheTransferManager;
import com.renlelia.qixin.service.AppManager;
import com.renlelia.qixin.service.ChatManagerAdapter;
import com.renlelia.qixin.service.ChatRoomManager;
import com.renlelia.qixin.service.ConferenceManager;
import com.renlelia.qixin.service.ContactManager;
import com.renlelia.qixin.service.FriendManager;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.LocalContactManager;
import com.renlelia.qixin.service.NewOrgManager;
import com.renlelia.qixin.service.NonTextChatManager;
import com.renlelia.qixin.service.OfflineTransferManager;
import com.renlelia.qixin.service.PublicAccountManager;
import com.renlelia.qixin.service.RichMessageManager;
import com.renlelia.qixin.service.ServerAddr.ResponseListener;
import com.renlelia.qixin.service.SessionManager;
import com.renlelia.qixin.service.SipPhoneManager;
import com.renlelia.qixin.service.SystemPropertyManager;
import com.renlelia.qixin.service.TopContactManager;
import com.renlelia.qixin.service.UserManager;
import com.renlelia.qixin.service.VcardManager;
import com.renlelia.qixin.service.VersionManager;
import com.renlelia.qixin.service.XmppConnectionAdapter;
import com.renlelia.qixin.service.aidl.IAppManager;
import com.renlelia.qixin.service.aidl.ICallerDisplayManager;
import com.renlelia.qixin.service.aidl.IChatManager;
import com.renlelia.qixin.service.aidl.IChatRoomManager;
import com.renlelia.qixin.service.aidl.IConferenceManager;
import com.renlelia.qixin.service.aidl.IContactManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.IFriendManager;
import com.renlelia.qixin.service.aidl.ILocalContactManager;
import com.renlelia.qixin.service.aidl.INewOrgManager;
import com.renlelia.qixin.service.aidl.INonTextChatManager;
import com.renlelia.qixin.service.aidl.IOfflineTransferManager;
import com.renlelia.qixin.service.aidl.IPublicAccountManager;
import com.renlelia.qixin.service.aidl.IRichMessageManager;
import com.renlelia.qixin.service.aidl.ISessionManager;
import com.renlelia.qixin.service.aidl.ISipPhoneManager;
import com.renlelia.qixin.service.aidl.ISystemPropertyManager;
import com.renlelia.qixin.service.aidl.ITopContactManager;
import com.renlelia.qixin.service.aidl.IUserManager;
import com.renlelia.qixin.service.aidl.IVcardManager;
import com.renlelia.qixin.service.aidl.IVersionManager;
import com.renlelia.qixin.service.aidl.IXmppConnection;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.NotificationHelper;
import com.renlelia.qixin.utils.ResidentNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.bytestreams.socks5.provider.BytestreamsProvider;
import org.jivesoftware.smackx.provider.DelayInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.StreamInitiationProvider;
import org.jivesoftware.smackx.pubsub.provider.EventProvider;
import org.jivesoftware.smackx.pubsub.provider.ItemProvider;
import org.jivesoftware.smackx.pubsub.provider.ItemsProvider;
import org.jivesoftware.smackx.pubsub.provider.PubSubProvider;

public class CoreService extends Service {
	/**
	 * Log tag shared by every log call in this service.
	 */
	final static String TAG = CoreService.class.getSimpleName();

	// Service state
	private JeApplication application;

	// Connection
	private org.jivesoftware.smack.XMPPConnection xmppConnection;
	/**
	 * Created only when the stored login state is 22; in any other mode it is still null when
	 * onDestroy passes it to removeConnectionListener.
	 */
	private ReconnectListener connectionStateListener;
	/**
	 * Registered for CONNECTIVITY_ACTION in onCreate and unregistered in onDestroy; it receives
	 * this service so it can act on its managers and listeners.
	 */
	private NetworkChangeReceiver networkChangeReceiver; // 网络变化监听和处理

	/**
	 * Assigned only inside the server-address success callback, so it stays null until that
	 * request succeeds.
	 */
	AsyncTask<XmppConnectionAdapter, Integer, Integer> autoLoginTask;
	/**
	 * Synchronized so listeners can be added and removed from different threads; it is created in
	 * onCreate only after initManagers has returned.
	 */
	List<NetworkStateListener> serviceStateListeners;
	/**
	 * Wraps the raw connection and is what the binder exposes as IXmppConnection; connection
	 * listeners, login and the post-login steps in loadAsync all go through it.
	 */
	public XmppConnectionAdapter xmppConnectionAdapter;

	// Managers
	public UserManager userManager;
	public ContactManager contactManager;
	public ChatManagerAdapter chatManagerAdapter;
	public SessionManager sessionManager;
	/**
	 * Built in setupPep, which runs inside setupConnection, so it and pubSubManager exist before
	 * initManagers passes pubSubManager to the UserManager constructor.
	 */
	public PubSubEventManager pepManager;
	public VcardManager vcardManager;
	public AvatarManager pubSubManager;
	public ConferenceManager conferenceManager;
	public NonTextChatManager nonTextChatManager;
	public LocalContactManager localContactManager;
	public OfflineTransferManager offlineTransferManager;
	public SipPhoneManager sipPhoneManager;
	/**
	 * The only manager built from the service alone, without the connection; onDestroy stops its
	 * telephone listening.
	 */
	public CallerDisplayManager callerDisplayManager;
	public VersionManager versionManager;
	public TopContactManager topContactManager;
	public ChatRoomManager chatRoomManager;
	public PublicAccountManager publicAccountManager;
	public RichMessageManager richMessageManager;
	public FriendManager friendManager;
	public NewOrgManager newOrgManager;
	public AppManager appManager;
	public SystemPropertyManager systemPropertyManager;

	/**
	 * Set by onStartCommand and reported through the binder's isStarted, so it stays false for a
	 * service that has only been bound and never started.
	 */
	boolean started = false;

	/**
	 * Every bind, whatever its intent, gets the same binder; the action is only logged.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		JeLog.d(TAG, "onBind");

		String intentAction = intent.getAction();
		Log.d(TAG, "Action is: " + intentAction);

		return binder;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		JeLog.d(TAG, "onReBind");
	}

	/**
	 * Returning true asks the system to call onRebind, instead of onBind, when clients bind again
	 * after all of them had unbound.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		JeLog.d(TAG, "onUnbind");
		return true;
	}

	/**
	 * initManagers runs before the receiver is registered, so the connection and managers exist
	 * before any connectivity broadcast can reach this service.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		initManagers();

		networkChangeReceiver = new NetworkChangeReceiver(this);
		serviceStateListeners = Collections.synchronizedList(new ArrayList<>());
		registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		JeLog.d(TAG, "onCreate");
	}

	/**
	 * All teardown steps share one try block: an exception in any step skips the steps after it,
	 * while the log line, JNI_close and the process kill below still run.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Passing true removes the notification given to startForeground in buildNotification; the
		// helper calls then clear the app's other notifications.
		stopForeground(true);
		NotificationHelper.cancelAllNotifications(this);
		NotificationHelper.cancelResidentNotifications(this);

		try {
			xmppConnectionAdapter.removeConnectionListener(connectionStateListener);
			unregisterReceiver(networkChangeReceiver);
			serviceStateListeners.clear();
			chatManagerAdapter.stopMsgThread();
			// loadAsync posts its work to this same executor; shutdown comes after the message
			// thread has been stopped.
			TaskExecutor.shutdown();
			// getInstance is checked for null first, since shutdown is only called when an
			// instance exists.
			if (CacheTransferManager.getInstance() != null) {
				CacheTransferManager.getInstance().shutdown();
			}
			chatManagerAdapter.removeAllListener();
			xmppConnection.disconnect();
			sipPhoneManager.destroySelf();
			if (callerDisplayManager != null) {
				callerDisplayManager.stopTelephoneListen();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		JeLog.d(TAG, "onDestroy");

		JeLog.JNI_close();
		// Killing its own process ends any threads still alive after the teardown above, so no
		// state of this service instance outlives onDestroy.
		Process.killProcess(Process.myPid());
	}

	/**
	 * START_STICKY asks the system to recreate the service after it is killed and call
	 * onStartCommand again, possibly with a null intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		started = true;
		JeLog.d(TAG, "onStartCommand");

		return START_STICKY;
	}

	/**
	 * Runs post-login work on TaskExecutor in a fixed order: fire the login listeners with the
	 * value 22 (the same value initManagers compares the stored login state to), request the
	 * server time extension, then load top contacts. A RemoteException from any step skips the
	 * rest, and the elapsed time is logged only when all three finish.
	 */
	final void loadAsync() {
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					long startTime = System.currentTimeMillis();

					xmppConnectionAdapter.fireLoginedListeners(22);
					xmppConnectionAdapter.getTimeExtension();
					topContactManager.loadTopContacts();

					JeLog.d(TAG, "asyncLoadWhenSucc spend time : " + (System.currentTimeMillis() - startTime));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}


	// 实例化管理者对象
	void initManagers() {
		// setupConnection must come before any manager is constructed, because every manager below
		// except callerDisplayManager takes the xmppConnection it creates, and userManager also
		// takes pubSubManager built inside it.
		application = (JeApplication) getApplication();

		setupConnection();
		JeLog.d(TAG, "setupXMPPConn, xmppUser: " + xmppConnection.getUser());

		xmppConnectionAdapter = new XmppConnectionAdapter(this, xmppConnection);
		userManager = new UserManager(this, xmppConnection, pubSubManager);
		contactManager = new ContactManager(this, xmppConnection);
		localContactManager = new LocalContactManager(this, xmppConnection);
		conferenceManager = new ConferenceManager(xmppConnection, CoreService.this);
		chatManagerAdapter = new ChatManagerAdapter(this, xmppConnection);
		nonTextChatManager = new NonTextChatManager(this, xmppConnection);
		offlineTransferManager = new OfflineTransferManager(this,xmppConnection);
		vcardManager = new VcardManager(this,xmppConnection);
		sipPhoneManager = new SipPhoneManager(this,xmppConnection);
		sessionManager = new SessionManager(this,xmppConnection);
		callerDisplayManager = new CallerDisplayManager(this);
		versionManager = new VersionManager(this, xmppConnection);
		topContactManager = new TopContactManager(this, xmppConnection);
		chatRoomManager = new ChatRoomManager(this,xmppConnection);
		publicAccountManager = new PublicAccountManager(this,xmppConnection);
		richMessageManager = new RichMessageManager(this,xmppConnection);
		friendManager = new FriendManager(this,xmppConnection);
		newOrgManager = new NewOrgManager(this, xmppConnection);
		appManager = new AppManager(this, xmppConnection);
		systemPropertyManager = new SystemPropertyManager(this, xmppConnection);

		// Only in this mode are the server-address request, the auto-login task and the reconnect
		// listener set up; any other stored state skips all three.
		if (ConfigUtils.getLoginState(this) == 22) { // 为真，开机启动
			JeLog.d(TAG, "addConnectionListener START_BOOT_MODE ");
			connectionStateListener = new ReconnectListener(this);
			// Login waits for the server address: the success callback starts it, while a failure
			// is only logged and nothing here retries.
			JeApplication.serverAddr.request(getApplicationContext(), new ResponseListener() {
				@Override
				public void onSussess() {
					JeLog.d(TAG, "auto login to eim server.");

					// A fresh LoginTask is made on each success callback because an AsyncTask
					// instance can be executed only once.
					autoLoginTask = new LoginTask(CoreService.this);
					autoLoginTask.execute(xmppConnectionAdapter);
				}

				@Override
				public void onFailure(JeJSONRPCException e) {
					JeLog.e(TAG, "ResponseListener.onFailure, Msg: " + e.getMessage());
					JeLog.d(TAG, "[###Login Process###]mServerAddr sonFailure");
				}
			});

			try {
				// Attached right after request is called, whether or not its callback has already
				// run.
				xmppConnectionAdapter.addConnectionListener(connectionStateListener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		JeLog.d(TAG, "initManagerModules");
	}

	/**
	 * Configures the connection so that no presence is sent and the roster is not loaded at login,
	 * leaving both to later explicit calls.
	 */
	private void setupConnection() {
		ConnectionConfiguration connConfig = new ConnectionConfiguration(
				"temporaryServerName", this);

		// Smack's packet debugger is turned on only in offline mode.
		if (application.isOfflineMode()) {
			connConfig.setDebuggerEnabled(true);
		}
		connConfig.setSendPresence(false);
		// set manual accept request for roster transaction
		connConfig.setRosterLoadedAtLogin(false);
		// This is a static default, so it applies to every Roster created afterwards, including
		// this connection's; subscription requests are then not accepted automatically but left to
		// the code that handles them.
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);

		xmppConnection = new org.jivesoftware.smack.XMPPConnection(connConfig,
				CoreService.this);

		// Needs xmppConnection, so it has to run after the connection is created above.
		setupPep();

		// asmack配置
		ProviderManager pm = ProviderManager.getInstance();
		// The registrations go into Smack's process-wide ProviderManager singleton, so they apply
		// to any connection in this process, not just this one.
		configureProviders(pm);
	}

	void setupPep() {
		JeLog.d(TAG, "Pep enabled");
		pepManager = new PubSubEventManager(xmppConnection);
		PepListener pepListener = new PepListener(this);
		boolean isPubsubSupported = true;
		pubSubManager = new AvatarManager(this, xmppConnection, pepManager,
				pepListener, isPubsubSupported);
	}

	/**
	 * Maps each element name and namespace pair to the parser for incoming IQ children or packet
	 * extensions; a later registration of the same pair replaces the earlier one. Most custom
	 * parsers share the element names jeExtension or jeEvent and are told apart only by namespace,
	 * so a namespace typo silently leaves that stanza without its parser.
	 */
	void configureProviders(ProviderManager pm) {
		JeLog.d(TAG, "configure ProviderManager");

		// Add Disco#items support
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#items",
				new DiscoverItemsProvider());

		// Add Disco#info support
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#info",
				new DiscoverInfoProvider());

		// Add delay notification support
		pm.addExtensionProvider("delay", "urn:xmpp:delay", new DelayInfoProvider());

		// Disco
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#items",
				new DiscoverItemsProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#info",
				new DiscoverInfoProvider());

		// PubSub
		pm.addIQProvider("pubsub", "http://jabber.org/protocol/pubsub",
				new PubSubProvider());

		pm.addExtensionProvider("items", "http://jabber.org/protocol/pubsub",
				new ItemsProvider());
		pm.addExtensionProvider("items", "http://jabber.org/protocol/pubsub",
				new ItemsProvider());

		pm.addExtensionProvider("item", "http://jabber.org/protocol/pubsub",
				new ItemProvider());

		// PEP
		pm.addExtensionProvider("items",
				"http://jabber.org/protocol/pubsub#event",
				new ItemsProvider());

		pm.addExtensionProvider("item",
				"http://jabber.org/protocol/pubsub#event",
				new ItemProvider());

		pm.addExtensionProvider("event",
				"http://jabber.org/protocol/pubsub#event", new EventProvider());

		// Avatar PubSub
		pm.addExtensionProvider("metadata", "urn:xmpp:avatar:metadata",
				new com.renlelia.qixin.pubsub.avatar.AvatarMetadataProvider());
		pm.addExtensionProvider("data", "urn:xmpp:avatar:data",
				new com.renlelia.qixin.pubsub.avatar.AvatarDataProvider());

		// Ping
		pm.addIQProvider("ping", "urn:xmpp:ping", PingRequest.class);

		// File offers and bytestreams
		pm.addIQProvider("si", "http://jabber.org/protocol/si",
				new StreamInitiationProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/bytestreams",
				new BytestreamsProvider());

		// AvatarIQProvider handles the organization namespace and is given this service;
		// JeExtensionProvider and ConferenceEventParser below are the other parsers that receive
		// it.
		pm.addIQProvider("jeExtension",
				"http://ejiahe.com/eim/organization", new AvatarIQProvider(
				CoreService.this));

		pm.addIQProvider("jeExtension", "http://ejiahe.com/eim/version",
				new VersionIQProvider());

		pm.addIQProvider("querysipaccount",
				"http://ejiahe.com/eim/groupanduser", new SipAccountIQProvider());

		pm.addIQProvider("jeExtension", "http://ejiahe.com/eim/utils",
				new UserIQProvider());

		pm.addIQProvider("jeExtension", "http://ejiahe.com/eim/cti",
				new JeExtensionProvider(CoreService.this));

		pm.addIQProvider("jeExtension", "http://ejiahe.com/eim/subscribe",
				new PresenceIQProvider());

		pm.addIQProvider("jeExtension", "http://ejiahe.com/eim/privacy",
				new ConfigIQProvider());

		// The privacy namespace has both an IQ parser above and an event parser here; the same
		// pattern repeats below for friend, app, org, filesystem, cti, version, topContact,
		// jemessage, chatRoom and public.
		pm.addExtensionProvider("jeEvent",
				"http://ejiahe.com/eim/privacy", new PropertyUpdateProvider());

		pm.addIQProvider("jeExtension", "http://ejiahe.com/eim/filesystem",
				new OfflineFileProvider());

		// From here some namespaces use the je:eim: form instead of a URL; element names stay
		// jeExtension and jeEvent.
		pm.addIQProvider("jeExtension","je:eim:friend",new FriendIQProvider());

        pm.addExtensionProvider("jeEvent","je:eim:friend",new FriendApplyExtensionProvider());

        pm.addIQProvider("jeExtension","je:eim:promotionPlatform",new PromotionItemsProvider());

        pm.addIQProvider("jeExtension","je:eim:app",new AppInfosIQProvider());
		pm.addExtensionProvider("jeEvent","je:eim:app",new AppEventParser());

        pm.addIQProvider("jeExtension", "je:eim:org",new OrgIQProvider());
        pm.addExtensionProvider("jeEvent", "je:eim:org",new TenementExtensionProvider());

		// Non-text (file) messages and rich messages both arrive as an x extension and are
		// separated only by their namespaces.
		pm.addExtensionProvider("x",
				"non-textmessage-temp:x:non-textmessage", new FileMessageExtensionProvider());

        pm.addExtensionProvider("x","je:x:richMsg",new RichMessageProvider());

		pm.addExtensionProvider("jeEvent", "http://ejiahe.com/eim/version",
				new ClientVersionUpdateProvider());

		pm.addExtensionProvider("jeEvent",
				"http://ejiahe.com/eim/filesystem", new JeEventProvider());

		pm.addExtensionProvider("jeEvent", "http://ejiahe.com/eim/cti",
				new ConferenceEventParser(CoreService.this));

		pm.addExtensionProvider("jeEvent",
				"http://ejiahe.com/eim/organization", new OrgEventProvider());

		pm.addExtensionProvider("jeEvent",
				"http://ejiahe.com/eim/topContact",
				new TopContactsExtensionProvider());

		pm.addIQProvider("jeExtension", "http://ejiahe.com/eim/topContact",
				new QueryIQProvider());

		pm.addExtensionProvider("received", "urn:xmpp:receipts",
				new IdentifiedExtensionProvider()); // 消息回执

		pm.addIQProvider("jeExtension", "http://ejiahe.com/eim/jemessage",
				new ArchiveIQProvider());

		pm.addExtensionProvider("jeEvent",
				"http://ejiahe.com/eim/jemessage",
				new DeleteArchiveEventProvider());

		pm.addExtensionProvider("jeEvent", "http://ejiahe.com/eim/utils",
				new UploadDirExtensionProvider());
		pm.addExtensionProvider("jeEvent", "http://ejiahe.com/eim/chatRoom",
				new ChatRoomProvider());
		pm.addIQProvider("jeExtension", "http://ejiahe.com/eim/chatRoom",
				new ChatRoomIqProvider());
		// A separate namespace under jemessage, so processed-state events do not go to the
		// jemessage delete-archive parser.
		pm.addExtensionProvider("jeEvent", "http://ejiahe.com/eim/jemessage/state",
				new ProcessedStateEventProvider());
		pm.addExtensionProvider("jeEvent","http://ejiahe.com/eim/public",new PublicAccountExtensionProvider());
		pm.addIQProvider("jeExtension", "http://ejiahe.com/eim/public",new PublicAccountIQProvider());
		pm.addIQProvider("jeExtension", "http://ejiahe.com/eim/privacy/privileges",
				new IsChatAvailableIQProvider());
		pm.addIQProvider("jeExtension", "http://ejiahe.com/eim/simpleservice",new ExternalLinkIQProvider());
	}

	/**
	 * 判断App当前是否在前台运行
	 */
	public boolean isAppInForeground() {
		ActivityManager activityManager =(ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// getRunningAppProcesses may return null, giving false; otherwise the result is true only
		// when a process named exactly like the package has foreground importance, so a process
		// named with a suffix after the package name does not count.
		if (appProcesses != null) {
			String packageName = getPackageName();
			for (RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& appProcess.processName.equals(packageName)) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * 判断App当前是否已被切到后台（栈顶Activity不属于本应用）
	 */
	public boolean isAppInBackground() {

		ActivityManager activityManager =(ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most one task, the top one; an empty list gives false, otherwise the result
		// is true only when that task's top activity belongs to another package.
		List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
		if (!runningTasks.isEmpty()){
			boolean isonForeGround = runningTasks.get(0).topActivity.getPackageName().equals(getPackageName());
			if(!isonForeGround){
				return true;
			}
		}

		return false;
	}


	/**
	 * The list is created in onCreate, so listeners can be added from then on; duplicates are
	 * kept, and remove drops one matching entry per call.
	 */
	public void addServiceStateListener(NetworkStateListener serviceStateListener) {
		serviceStateListeners.add(serviceStateListener);
	}

	public void removeServiceStateListener(NetworkStateListener serviceStateListener) {
		serviceStateListeners.remove(serviceStateListener);
	}

	public static String ipToString(int ipAddress) {
		return (ipAddress & 0xFF ) + "." +
				((ipAddress >> 8 ) & 0xFF) + "." +
				((ipAddress >> 16 ) & 0xFF) + "." +
				( ipAddress >> 24 & 0xFF) ;
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		JeLog.d(TAG, "onTrimMemory === level " + level);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		JeLog.d(TAG, "onLowMemory ===");
	}

	/**
	 * Created with the service object, but handed out only by onBind, which the system calls after
	 * onCreate has built the managers; each getter returns the service's single shared instance.
	 * pepManager and pubSubManager have no getter here.
	 */
	public final ICoreService.Stub binder = new ICoreService.Stub() {

		@Override
		public IVcardManager getVcardManager() throws RemoteException {
			return vcardManager;
		}

		@Override
		public IUserManager getUserManager() throws RemoteException {
			return userManager;
		}

		@Override
		public IChatManager getChatManager() throws RemoteException {
			return chatManagerAdapter;
		}

		@Override
		public ISessionManager getSessionManager() throws RemoteException {
			return sessionManager;
		}

		@Override
		public INonTextChatManager getNonTextChatManager()
				throws RemoteException {
			return nonTextChatManager;
		}

		@Override
		public IOfflineTransferManager getOfflineTransferManager()
				throws RemoteException {
			return offlineTransferManager;
		}

		@Override
		public IContactManager getContactManager() throws RemoteException {
			return contactManager;
		}

		@Override
		public ILocalContactManager getLocalContactManager()
				throws RemoteException {
			return localContactManager;
		}

		@Override
		public IConferenceManager getConferenceManager() throws RemoteException {
			return conferenceManager;
		}

		@Override
		public ISipPhoneManager getSipPhoneManager() throws RemoteException {
			return sipPhoneManager;
		}

		@Override
		public IXmppConnection getXmppConnection() throws RemoteException {
			return xmppConnectionAdapter;
		}

		@Override
		public ICallerDisplayManager getCallerDisplayManager()
				throws RemoteException {
			return callerDisplayManager;
		}

		// Reports whether onStartCommand has run, not whether the connection is logged in.
		@Override
		public boolean isStarted() throws RemoteException {
			return started;
		}

		@Override
		public IVersionManager getVersionManager() throws RemoteException {
			return versionManager;
		}

		@Override
		public ITopContactManager getTopContactManager() throws RemoteException {
			return topContactManager;
		}

		@Override
		public IChatRoomManager getChatRoomManager() throws RemoteException {
			return chatRoomManager;
		}

		@Override
		public IPublicAccountManager getPublicAccountManager()
				throws RemoteException {
			return publicAccountManager;
		}

		@Override
		public IFriendManager getFriendManager() throws RemoteException {
			return friendManager;
		}

		@Override
		public INewOrgManager getNewOrgManager() throws RemoteException {
			return newOrgManager;
		}

		@Override
		public IAppManager getAppManager() throws RemoteException {
			return appManager;
		}

		@Override
		public IRichMessageManager getRichMessageManager() throws RemoteException{
			return richMessageManager;
		}

		@Override
		public ISystemPropertyManager getSystemPropertyManager() throws RemoteException {
			return systemPropertyManager;
		}

		// Promotes the service to foreground with a resident notification whose flags are cleared
		// before it is built; onDestroy's stopForeground(true) removes it again.
		@Override
		public void buildNotification() throws RemoteException {
			ResidentNotification residentNotification =
					new ResidentNotification();
			residentNotification.clearFlags();
			Notification notification =
					NotificationHelper.buildResidentNotification(CoreService.this, residentNotification);

			startForeground(21478, notification);
		}

		@Override
		public boolean isAppOnForeground() throws RemoteException {
			return CoreService.this.isAppInForeground();
		}

		// The two checks use different sources, process importance here versus the top task, so
		// both can return false at the same time, for example when the task list is empty and no
		// process matches.
		@Override
		public boolean isApplicationBroughtToBackground() throws RemoteException {
			return CoreService.this.isAppInBackground();
		}
	};
}
