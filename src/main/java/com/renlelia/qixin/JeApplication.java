package com.renlelia.qixin;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.renlelia.qixin.filemanage.FileOpener;
import com.renlelia.qixin.model.utils.net.http.HttpClientHelper;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.ServerAddr;
import com.renlelia.qixin.utils.ApkFileChecker;
import com.renlelia.qixin.utils.AppConstants;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.LogFileManager;
import com.renlelia.qixin.utils.NetworkUtils;
import com.renlelia.qixin.utils.StoragePaths;
import com.renlelia.qixin.utils.VersionUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import net.sqlcipher.database.SQLiteDatabase;

import org.jivesoftware.smack.SmackConfiguration;

/**
 * Sets up process-wide state when the application starts and keeps it in static fields that other
 * classes read. onCreate moves an older storage directory into the current one, reads server
 * addresses and the channel name, and initializes the HTTP client. It then loads native libraries,
 * configures JeLog, installs CrashHandler with a one-off report upload a minute later, starts
 * Bugly crash reporting and begins listening to mobile signal strength. isCoreServiceRunning lets
 * any caller check whether CoreService is among the running services.
 */
public class JeApplication extends MultiDexApplication {

    public static String appChannel = "";

    public static boolean debugMode = true;
    /**
     * Per-app heap limit in megabytes from ActivityManager.getMemoryClass; onCreate sets it, and
     * it is zero until then.
     */
    public static int memoryClass;

    /** 输入流超时时间 */
    public static int inputTimeout = 30;
    /** 输出流超时时间 */
    public static int outputTimeout = 20;
    /** 限定缓存的最大size */
    public static int maxCacheSize = 100;
    public static boolean isReleaseBuild = false;

    public static boolean isCoreServiceStarted = false;

    /** 默认内网服务器IP地址 */
    public static String inIpAddr = "";
    /** 默认外网服务器IP地址 */
    public static String outIpAddr = "";
    /** ip地址对应的域 */
    public static String defaultDomain = "";
    public static ServerAddr serverAddr = ServerAddr.getInstance();

    /**
     * Points at the core service by explicit component, under the application package
     * com.renlelia.xyjt.
     */
    private static final Intent coreServiceIntent = new Intent();
    static {
        coreServiceIntent.setComponent(new ComponentName(
                "com.renlelia.xyjt",
                "com.renlelia.qixin.CoreService"));
    }

    public String processName = "";
    public int lastState = -100;
    /** 移动网络信号等级(0-4)，未知时为 -100 */
    public int mBeforeSystemSignalLevel = -100;

    public Timer refreshTimer;

    /** 应用上下文，供没有 Context 的类使用(如 IdentifyCodeFetcher) */
    private static Context appContext;

    public JeApplication() {
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before onCreate, so that classes in the secondary dex
        // files can load on platforms without native multidex support.
        MultiDex.install(this);
    }

    @Override
    @SuppressWarnings("deprecation")
    @SuppressLint(("NewApi"))
    public void onCreate() {
        super.onCreate();
        // Stored first so that getAppContext returns a non-null context to any code called later
        // in this method.
        appContext = getApplicationContext();

        // Application.onCreate runs once in each process of the app, so the logged name shows
        // which process is starting.
        processName = ChatHelper.getProcessName(this, android.os.Process.myPid());
        Log.d("JeApplication", "processName " + processName + " pid " + android.os.Process.myPid());

        Log.d(JeApplication.class.getSimpleName(), "appPath " + StoragePaths.xyjtDir);
        File xyjtDir = new File(StoragePaths.xyjtDir);
        File workbalDir = new File(StoragePaths.workbalDir);
        File qixinDir = new File(StoragePaths.qixinDir);
        // The older directories are checked in order of precedence: if qixinDir exists its content
        // is copied into xyjtDir, otherwise workbalDir is copied. Only when neither exists is
        // xyjtDir created, and only if it is missing.
        if (qixinDir.exists()) {
            Log.d(JeApplication.class.getSimpleName(), "qixinDir exists");
            FileOpener.copyFiles(qixinDir.getPath(), xyjtDir.getPath());
        } else if (workbalDir.exists()) {
            Log.d(JeApplication.class.getSimpleName(), "workbalDir exists");
            FileOpener.copyFiles(workbalDir.getPath(), xyjtDir.getPath());
        } else if (!xyjtDir.exists()) {
            Log.d(JeApplication.class.getSimpleName(), "appDir mkdirs");
            xyjtDir.mkdirs();
        }

        inIpAddr = getResources().getString(com.renlelia.xyjt.R.string.in_ip_addr);
        outIpAddr = getResources().getString(com.renlelia.xyjt.R.string.out_ip_addr);
        // The channel text read from the asset named xyjt is later attached to Bugly reports
        // through the user strategy.
        appChannel = ChatHelper.readAssetFile(this, "xyjt");

        HttpClientHelper.init(getApplicationContext());

        ActivityManager systemService = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        SmackConfiguration.setKeepAliveInterval(AppConstants.timeoutMillis);

        // The native libraries are loaded before the JeLog JNI calls below, because calling a
        // native method whose library is not loaded throws UnsatisfiedLinkError. SQLCipher's
        // loadLibs must likewise run before any encrypted database is opened.
        System.loadLibrary("jelog");
        System.loadLibrary("ntxsip");
	    SQLiteDatabase.loadLibs(this);

        JeLog.JNI_SdcardPath(StoragePaths.xyjtDir);
        JeLog.setLogLevel(5);
        LogFileManager.deleteExpiredLogs();
        JeLog.i(JeApplication.class.getSimpleName(), "JeApplication onCreate");
        final CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
        refreshTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                crashHandler.sendCrashReports();
            }
        };
        // Runs sendCrashReports a single time, 60,000 ms (1 × 60 × 1000) after start, on the
        // Timer's own background thread rather than the main thread.
        refreshTimer.schedule(task, 1 * 60 * 1000);

        // The release boolean resource selects which Bugly app id is used. The false passed to
        // initCrashReport below turns off Bugly's debug mode.
        String bugId = Boolean.valueOf(getResources().getBoolean(com.renlelia.xyjt.R.bool.release)) ?
                "BUGLY_RELEASE_APP_ID" : "BUGLY_DEBUG_APP_ID";
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        strategy.setAppChannel(appChannel);
        // The user id is the account and the domain joined by an underscore, so account "u1" and
        // domain "d1" give "u1_d1".
        String userId = ConfigUtils.getAccount(getApplicationContext()) + "_" + ConfigUtils.getDomainName(getApplicationContext());
        CrashReport.initCrashReport(getApplicationContext(), bugId, false, strategy);
        CrashReport.setUserId(userId);

        JeLog.d(JeApplication.class.getSimpleName(), "default in ip " + inIpAddr + " out ip " + outIpAddr);
        JeLog.d(JeApplication.class.getSimpleName(), "getAppVersionName(): " + ApkFileChecker.getAppVersionName(this));
        JeLog.d(JeApplication.class.getSimpleName(), "getAppVersionCode(): " + ApkFileChecker.getAppVersionCode(this));
        JeLog.d(JeApplication.class.getSimpleName(), "getSipPhoneSupportNetwork: " + NetworkUtils.getMobileNetworkType(this));
        JeLog.d(JeApplication.class.getSimpleName(), "getNetworkType: " + NetworkUtils.getNetworkTypeName(this));
        listenMobileSignal();
        memoryClass = systemService.getMemoryClass();
        JeLog.d(JeApplication.class.getSimpleName(), "getMemoryClass(): " + memoryClass);
        JeLog.d(JeApplication.class.getSimpleName(), "getSDKVersion(): " + VersionUtils.getSdkVersion() + " " + Build.VERSION.SDK_INT);
        // getLargeMemoryClass exists only from Honeycomb on, hence the guard.
        if (VersionUtils.isHoneycombOrLater()) {
            JeLog.d(JeApplication.class.getSimpleName(), "getLargeMemoryClass(): " + systemService.getLargeMemoryClass());
        }
        JeLog.d(JeApplication.class.getSimpleName(), "Build.BRAND: " + Build.BRAND);
        JeLog.d(JeApplication.class.getSimpleName(), "Build.DEVICE: " + Build.DEVICE);
        JeLog.d(JeApplication.class.getSimpleName(), "BuildConfig applicationId: com.renlelia.xyjt BuildConfig.FLAVOR: xyjt");
        JeLog.d(JeApplication.class.getSimpleName(), "BuglyAppId : " + bugId);
    }

    /**
     * Keeps mBeforeSystemSignalLevel at the current mobile signal level, read by
     * NetworkUtils.getWifiSignalLevel when only mobile is connected.
     */
    private void listenMobileSignal() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return;
        }
        telephonyManager.listen(new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                // SignalStrength.getLevel is available only from API 23, so on older devices the
                // level stays at -100.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mBeforeSystemSignalLevel = signalStrength.getLevel();
                }
            }
        }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Always reports online; nothing in this class turns offline mode on.
     */
    public boolean isOfflineMode() {
        return false;
    }

    public static boolean isCoreServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asking for up to Integer.MAX_VALUE entries keeps any running service from being cut off.
        // Only the class name is compared, not the package. The first match returns true, and only
        // the not-running case is logged.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)){
            if ("com.renlelia.qixin.CoreService".equals(service.service.getClassName()))
                return true;
        }

        JeLog.d("JeApplication", "CoreService is NOT running");
        return false;
    }
}
