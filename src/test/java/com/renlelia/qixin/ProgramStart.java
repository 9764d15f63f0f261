package com.renlelia.qixin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;

import com.renlelia.qixin.service.ServerAddr;
import com.renlelia.qixin.ui.WelcomeActivity;
import com.renlelia.qixin.utils.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the program (Robolectric is the host that loads the app): starts the
 * stand-in server on this machine, points the app's own server settings at it, hands bindService the
 * real CoreService binder, then starts the launcher and follows the screens the app itself opens,
 * printing each one. Run: mvn -B -ntp test -Dtest=ProgramStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {

    public static final ComponentName CORE_SERVICE =
            new ComponentName("com.renlelia.xyjt", "com.renlelia.qixin.CoreService");

    /** The screens reached, in order. */
    public final List<Activity> screens = new ArrayList<Activity>();
    public ServiceController<CoreService> service;
    public StandInServer server;

    /** false: a freshly installed app with no server address set (the first run asks for one). */
    public boolean configureServer = true;

    /**
     * The previous app process has died, and its threads with it. Also run when the test JVM's
     * tests are done (ProcessEnd), so none of them reaches the store while the JVM closes.
     */
    static synchronized void endPreviousProcess() throws Exception {
        // the previous process has died: its socket to the server is gone with it, unannounced
        if (previous != null && previous.service != null
                && previous.service.get().xmppConnectionAdapter != null) {
            java.lang.reflect.Field c = com.renlelia.qixin.service.XmppConnectionAdapter.class.getDeclaredField("mAdaptee");
            c.setAccessible(true);
            org.jivesoftware.smack.XMPPConnection connection =
                    (org.jivesoftware.smack.XMPPConnection) c.get(previous.service.get().xmppConnectionAdapter);
            previous.service.get().xmppConnectionAdapter.terminateOfflineLogin();
            connection.cleanupConnection();
            // and its threads with it: its background login, the packets its listener still had in
            // hand and its chat send loop end here, before this process's store is set up (they
            // would reach the store with none open, which restarts the app: System.exit)
            c = org.jivesoftware.smack.XMPPConnection.class.getDeclaredField("listenerExecutor");
            c.setAccessible(true);
            if (c.get(connection) != null) {
                ((ExecutorService) c.get(connection)).awaitTermination(60, TimeUnit.SECONDS);
            }
            if (previous.service.get().chatManagerAdapter != null) {
                previous.service.get().chatManagerAdapter.stopMsgThread();
            }
        }
        // the tasks it handed the shared pool (e.g. fetching a new room's vcards) end as well
        java.lang.reflect.Field f = com.renlelia.qixin.TaskExecutor.class.getDeclaredField("executor");
        f.setAccessible(true);
        ExecutorService tasks = (ExecutorService) f.get(null);
        com.renlelia.qixin.TaskExecutor.shutdown();
        if (tasks != null) {
            tasks.awaitTermination(60, TimeUnit.SECONDS);
        }
    }

    /**
     * Each start is a new app process: what the previous process held in JVM-wide statics here
     * (the server address JeApplication.serverAddr, the open user store) is not carried over.
     */
    private static void freshProcess() throws Exception {
        endPreviousProcess();
        java.lang.reflect.Field f = ServerAddr.class.getDeclaredField("mAddr");
        f.setAccessible(true);
        f.set(null, null);
        JeApplication.serverAddr = ServerAddr.getInstance();
        // nor the user store it had open (its file lay in the previous process's data directory)
        f = com.renlelia.qixin.providers.UserDataProvider.class.getDeclaredField("sqliteHelper");
        f.setAccessible(true);
        f.set(null, null);
        logCrashes();
    }

    /**
     * The runtime's last-resort handler, which the app's CrashHandler hands crashes on to: on a
     * device it logs FATAL EXCEPTION and ends the process; here it logs, and the test's checks
     * decide (a task the process left running may still end after its test, in a torn-down app).
     */
    public static void logCrashes() throws Exception {
        java.lang.reflect.Field f = com.renlelia.qixin.CrashHandler.class.getDeclaredField("defaultHandler");
        f.setAccessible(true);
        if (f.get(com.renlelia.qixin.CrashHandler.getInstance()) == null) {
            f.set(com.renlelia.qixin.CrashHandler.getInstance(), new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread t, Throwable e) {
                    System.err.println("FATAL EXCEPTION: " + t.getName());
                    e.printStackTrace();
                }
            });
        }
    }

    /** Starts the server, the service and the launcher; follows the app's routing for up to maxMillis. */
    public Activity start(Intent launch, long maxMillis) throws Exception {
        server = StandInServer.get();
        trustServerCertificate();
        // the device has its external storage (sd card) mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // and its environment names it, as a device's does: the file manager lists its roots from there
        java.util.Map<String, String> env = System.getenv();
        java.lang.reflect.Field m = env.getClass().getDeclaredField("m");
        m.setAccessible(true);
        ((java.util.Map<String, String>) m.get(env)).put("EXTERNAL_STORAGE", Environment.getExternalStorageDirectory().getPath());
        Application app = RuntimeEnvironment.getApplication();
        freshProcess();
        previous = this;
        // the JVM's last test ends this process too (a JUnit listener outside Robolectric's sandbox)
        System.getProperties().put(ProcessEnd.KEY, new Runnable() {
            public void run() {
                try {
                    endPreviousProcess();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (configureServer) {
            ConfigUtils.saveServerAddress(app, StandInServer.HOST, StandInServer.HOST, server.web.httpsPort());
        }
        createService();
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, launch);
        controllers.put(welcome.get(), welcome);
        Activity top = show(welcome.setup().get());
        return follow(top, maxMillis);
    }

    /**
     * The device trusts the stand-in server's self-signed certificate, as a company device has its
     * server's certificate installed: it becomes the trust anchor of the default TLS context.
     */
    public static synchronized void trustServerCertificate() throws Exception {
        if (trusted) {
            return;
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(new File("target/standin/standin-server-" + StandInServer.HOST + ".p12"));
        try {
            keys.load(in, "standin".toCharArray());
        } finally {
            in.close();
        }
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        trust.setCertificateEntry("standin", keys.getCertificate("standin"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(ctx);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        // the device's own trust store holds it too (code that asks for the platform's default
        // trust managers, e.g. SSLContext.init(null, null, null))
        File store = new File("target/standin/device-truststore.jks");
        java.io.FileOutputStream out = new java.io.FileOutputStream(store);
        try {
            trust.store(out, "standin".toCharArray());
        } finally {
            out.close();
        }
        System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType());
        // the TLS provider built its default trust managers when the server started: build them anew
        java.lang.reflect.Field cached = Class.forName("org.conscrypt.SSLParametersImpl")
                .getDeclaredField("defaultX509TrustManager");
        cached.setAccessible(true);
        cached.set(null, null);
        trusted = true;
    }

    private static boolean trusted;
    /** The start before this one in this JVM (an earlier app process). */
    private static ProgramStart previous;

    /** Creates CoreService and hands its binder to bindService. */
    private void createService() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(CoreService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(CORE_SERVICE, service.get().onBind(new Intent()));
        // the system lists CoreService among the running services while it exists
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = CORE_SERVICE;
        running.started = true;
        listServices(Collections.singletonList(running));
    }

    private static void listServices(java.util.List<ActivityManager.RunningServiceInfo> running) {
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running);
    }

    /** Runs the main looper and opens each activity the app starts, until none comes for maxMillis. */
    public Activity follow(Activity top, long maxMillis) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = app.getNextStartedService();
            if (started != null && CORE_SERVICE.equals(started.getComponent())) {
                service.withIntent(started).startCommand(0, 1);
            }
            Intent next = app.getNextStartedActivity();
            if (next == null) {
                Thread.sleep(50);
                continue;
            }
            try {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> running = singleInstanceFor(cls, next);
                if (running != null) {
                    // the system hands the intent to the open instance (launchMode singleTask/singleTop)
                    running.newIntent(next);
                    top = running.get();
                    System.out.println("screen (new intent): " + cls.getSimpleName());
                } else {
                    ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next);
                    controllers.put(c.get(), c);
                    top = show(c.setup().get());
                }
                end = System.currentTimeMillis() + maxMillis;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return top;
    }

    private final java.util.Map<Activity, ActivityController<? extends Activity>> controllers =
            new java.util.IdentityHashMap<Activity, ActivityController<? extends Activity>>();

    /** The open instance an intent for cls goes to instead of a new one, by the manifest's launch mode. */
    private ActivityController<? extends Activity> singleInstanceFor(Class<?> cls, Intent next) {
        int mode;
        try {
            mode = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(next.getComponent(), 0).launchMode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return null;
        }
        boolean singleTop = (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP;
        boolean singleTask = mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK
                || mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity a = screens.get(i);
            if (a.isFinishing()) {
                continue;
            }
            if (a.getClass() == cls && (singleTask || singleTop)) {
                return controllers.get(a);
            }
            if (!singleTask) {
                return null;
            }
        }
        return null;
    }

    private Activity show(Activity a) {
        screens.add(a);
        System.out.println("screen: " + a.getClass().getSimpleName());
        return a;
    }

    @Test
    public void run() throws Exception {
        start(new Intent(Intent.ACTION_MAIN), Long.getLong("start.millis", 15000L));
    }
}
