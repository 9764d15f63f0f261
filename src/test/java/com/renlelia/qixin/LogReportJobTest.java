package com.renlelia.qixin;

import android.app.Activity;

import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.SettingActivity;
import com.renlelia.qixin.utils.StoragePaths;
import com.renlelia.xyjt.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import standin.server.UtilsPart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The server's uploadDir event makes the app upload its log; crashes and usage reach the Bugly and Umeng stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LogReportJobTest {

    /** The host's last-resort handler (on a device the runtime's, which ends the process): here it records. */
    static final List<Throwable> ended = new CopyOnWriteArrayList<Throwable>();

    @BeforeClass
    public static void hostHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                ended.add(e);
            }
        });
    }

    private static String logText(byte[] gz) throws Exception {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gz));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void serverPullsTheLogAndCrashesAndUsageAreReported() throws Exception {
        final MainActivity main = AppSession.loginAs("zhangsan", "zs123456");
        final UtilsPart utils = UtilsPart.of(AppSession.current().server);
        // an utils event without an uploadDir is passed over, and the request after it still comes
        AppSession.current().server.xmpp.deliver(standin.server.Xml.parse("<message type='headline' from='jeutils.xyjt.local'"
                + " to='zhangsan@xyjt.local'><jeEvent xmlns='http://ejiahe.com/eim/utils'/></message>"));
        // a log left by an earlier run goes up with the current one
        FileOutputStream old = new FileOutputStream(new File(StoragePaths.applicationLogDir, "old.txt"));
        old.write("earlier run".getBytes("UTF-8"));
        old.close();
        // the logs go into the directory the request names
        assertTrue(utils.requestLogs("zhangsan", "/plugins/eimplugin/webdav/logs/android"));
        Steps.until(AppSession.current(), main, 20000, new Steps.Cond() {
            public boolean holds(Activity top) {
                return utils.logs("android").size() == 2;
            }
        });
        StringBuilder texts = new StringBuilder();
        for (Map.Entry<String, byte[]> log : utils.logs("android").entrySet()) {
            assertTrue(log.getKey(), log.getKey().startsWith("android-pull-log-zhangsan-") && log.getKey().endsWith(".tar.gz"));
            texts.append(logText(log.getValue()));
        }
        assertTrue(texts.toString().contains("JeApplication onCreate"));
        assertTrue(texts.toString().contains("earlier run"));

        // usage: opening the settings is counted and each screen reported
        Ui.drawer(main).onMenuItemClick(R.id.system_setting);
        AppSession.await(SettingActivity.class, 10000);
        assertTrue(hasLog("MobclickAgent", "event system_setting"));
        assertTrue(hasLog("MobclickAgent", "page start SettingActivity"));

        // a crash on a worker thread is saved, handed on to the host, and reported to Bugly by the
        // app's crash timer (run here instead of waiting its minute)
        Thread worker = new Thread(new Runnable() {
            public void run() {
                throw new IllegalStateException("worker crashed");
            }
        });
        worker.start();
        worker.join();
        assertEquals("worker crashed", ended.get(0).getMessage());
        CrashHandler.getInstance().sendCrashReports();
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CrashReport")) {
            reported |= item.msg.startsWith("caught exception") && item.throwable != null
                    && item.throwable.getMessage().contains("worker crashed");
        }
        assertTrue(reported);
    }

    private static boolean hasLog(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }
}
