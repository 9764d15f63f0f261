/*
 * Writes each uncaught exception to its own UTF-8 text file, then passes the crash on to the
 * handler that was installed before. It also uploads those files on a later run. init must run
 * first: it records the application and the earlier handler, and registers this object.
 * uncaughtException calls saveCrashFile, then hands off to defaultHandler or ends the process
 * itself. sendCrashReports lists the same folder from getCrashDir, reads each file through
 * readFile, wraps its text in a CrashFileReport and posts it. The prefix and suffix constants are
 * shared by the writer and the reader, so files with other names in the folder are never touched.
 */
package com.renlelia.qixin;

import android.os.Build;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.utils.ApkFileChecker;
import com.renlelia.qixin.utils.StoragePaths;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Uncaught exception handler: writes each crash to a file under the app directory, then lets the
 * default handler end the process. sendCrashReports hands the saved files to Bugly and deletes
 * them.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = CrashHandler.class.getSimpleName();
    private static final String CRASH_FILE_PREFIX = "crash-";
    private static final String CRASH_FILE_SUFFIX = ".log";

    /**
     * Created lazily; getInstance is synchronized so concurrent first calls still get one shared
     * object.
     */
    private static CrashHandler instance;

    private JeApplication application;
    /**
     * Stays null when no handler was set before init; uncaughtException then kills the process
     * itself.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(JeApplication app) {
        application = app;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Installing twice must not chain the handler to itself.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    /**
     * saveCrashFile and sendCrashReports both resolve the folder here, so the writer and the
     * uploader always agree on it.
     */
    static File getCrashDir() {
        return new File(StoragePaths.xyjtDir, "crash");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            saveCrashFile(thread, ex);
        } catch (Throwable t) {
            // Saving must never hide the original crash.
            t.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // System.exit is reached only if killProcess returns without ending the process.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    File saveCrashFile(Thread thread, Throwable ex) throws IOException {
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        // Locale.US keeps the digits and separators fixed whatever the device locale is.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        printer.println("time: " + time);
        printer.println("thread: " + (thread == null ? "" : thread.getName()));
        // A crash before init has no application, so the version line is left out.
        if (application != null) {
            printer.println("version: " + ApkFileChecker.getAppVersionName(application)
                    + " (" + ApkFileChecker.getAppVersionCode(application) + ")");
        }
        printer.println("device: " + Build.BRAND + " " + Build.MODEL + " sdk " + Build.VERSION.SDK_INT);
        printer.println();
        ex.printStackTrace(printer);
        printer.flush();

        File dir = getCrashDir();
        // The mkdirs result is not checked; if the folder is missing, the FileOutputStream below
        // throws, and uncaughtException catches it.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Names look like crash-<millis>.log; a second crash in the same millisecond truncates and
        // overwrites the first file.
        File file = new File(dir, CRASH_FILE_PREFIX + System.currentTimeMillis() + CRASH_FILE_SUFFIX);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(writer.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
        JeLog.e(TAG, "crash saved to " + file.getPath() + "\n" + writer);
        return file;
    }

    /**
     * Posts every saved crash file to Bugly as a caught exception, then deletes it. A file that
     * cannot be read is kept for the next run.
     */
    public void sendCrashReports() {
        File[] files = getCrashDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (!name.startsWith(CRASH_FILE_PREFIX) || !name.endsWith(CRASH_FILE_SUFFIX)) {
                continue;
            }
            try {
                String content = readFile(file);
                CrashReport.postCatchedException(new CrashFileReport(name, content));
                // Reached only when the post returns normally, so a file whose post throws stays
                // on disk.
                file.delete();
            } catch (IOException e) {
                JeLog.e(TAG, "read crash file failed: " + name);
            } catch (Exception e) {
                // Bugly not ready: keep the file.
                JeLog.e(TAG, "post crash report failed: " + e.getMessage());
            }
        }
    }

    /**
     * The buffer is sized from file.length(). The loop repeats because read may return fewer bytes
     * than asked. If the file shrinks it stops at end of stream, and only the offset bytes read
     * are decoded. An empty file gives an empty string.
     */
    private static String readFile(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            int read;
            while (offset < data.length && (read = in.read(data, offset, data.length - offset)) != -1) {
                offset += read;
            }
            return new String(data, 0, offset, "UTF-8");
        } finally {
            in.close();
        }
    }

    /** A crash read back from its file. */
    static class CrashFileReport extends Exception {
        /**
         * The saved trace travels as the message text, because this exception's own stack trace
         * points at sendCrashReports, not at the crash.
         */
        CrashFileReport(String fileName, String content) {
            super("crash file " + fileName + "\n" + content);
        }
    }
}
