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
     * Each start is a new app process: the server address the previous process held in memory
     * (JeApplication.serverAddr, a JVM-wide singleton here) is not carried over.
     */
    private static void freshProcess() throws Exception {
        java.lang.reflect.Field f = ServerAddr.class.getDeclaredField("mAddr");
        f.setAccessible(true);
        f.set(null, null);
        JeApplication.serverAddr = ServerAddr.getInstance();
    }

    /** Starts the server, the service and the launcher; follows the app's routing for up to maxMillis. */
    public Activity start(Intent launch, long maxMillis) throws Exception {
        server = StandInServer.get();
        trustServerCertificate();
        // the device has its external storage (sd card) mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        freshProcess();
        if (configureServer) {
            ConfigUtils.saveServerAddress(app, StandInServer.HOST, StandInServer.HOST, server.web.httpsPort());
        }
        service = Robolectric.buildService(CoreService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(CORE_SERVICE, service.get().onBind(new Intent()));
        // the system lists CoreService among the running services while it is created
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = CORE_SERVICE;
        running.started = true;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        Activity top = show(Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get());
        return follow(top, maxMillis);
    }

    /**
     * The device trusts the stand-in server's self-signed certificate, as a company device has its
     * server's certificate installed: it becomes the trust anchor of the default TLS context.
     */
    static synchronized void trustServerCertificate() throws Exception {
        if (trusted) {
            return;
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(new File("target/standin/standin-server.p12"));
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
        trusted = true;
    }

    private static boolean trusted;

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
                Activity running = runningSingleTask(cls);
                if (running != null) {
                    // a singleTask screen that runs gets the intent (onNewIntent) instead of a new instance
                    controllers.get(running).newIntent(next);
                    top = running;
                } else {
                    ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next).setup();
                    controllers.put(c.get(), c);
                    top = show(c.get());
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

    /** The newest live screen of cls when the manifest makes cls singleTask, else null. */
    private Activity runningSingleTask(Class<? extends Activity> cls) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo info;
        try {
            info = app.getPackageManager().getActivityInfo(new ComponentName(app, cls), 0);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (info.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) {
            return null;
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity a = screens.get(i);
            if (cls == a.getClass() && !a.isFinishing() && !a.isDestroyed() && controllers.containsKey(a)) {
                return a;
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
