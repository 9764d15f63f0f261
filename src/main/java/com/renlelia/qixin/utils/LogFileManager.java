/*
 * Maintains the application log directory. Once the main log file grows past 16 MiB, it is gzipped
 * into a timestamped archive and then deleted. Files accepted by LogFileFilter are removed once
 * their last modification is more than 30 days old. Paths come from StoragePaths, and the original
 * log is deleted only after gzipFile reports success.
 */
package com.renlelia.qixin.utils;

import android.os.Environment;
import android.util.Log;

import com.renlelia.qixin.service.JeLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

public class LogFileManager
{

    private static final String TAG = LogFileManager.class.getSimpleName();
    /**
     * Captured once when the class loads, so later mount or unmount events don't change it.
     */
    private static boolean storageMounted = Environment.getExternalStorageState().equals(
            Environment.MEDIA_MOUNTED);

    // 30 days in milliseconds
    private static long maxAge = 30L * 24 * 60 * 60 * 1000;
    private static int retainCount = 2;
    // Max size of the log file. 16*1024*1024 = 16M
    private static int MAX_FILE_SIZE = 16 * 1024 * 1024;

    /**
     * Creates the log directory if it is missing before checking the file. A log of exactly 16 MiB
     * is kept; only strictly larger files are archived.
     */
    public static void archiveOversizedLog()
    {
        File logDir = new File(StoragePaths.applicationLogDir);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }

        File logFile = new File(StoragePaths.applicationLogFile);
        if (logFile.exists() && logFile.length() > MAX_FILE_SIZE)
        {
            // If compression or closing fails, the original log stays in place instead of being
            // lost.
            if (LogFileManager.gzipFile(StoragePaths.applicationLogFile)) {
                LogFileManager.deleteLogFile(StoragePaths.applicationLogFile);
            }
        }
    }

    /**
     * Does nothing but log the elapsed time when the path is missing or is a directory.
     */
    public static void deleteLogFile(String path)
    {
        long begTime = System.currentTimeMillis();
        File file = new File(path);
        if (file.exists() && file.isFile())
        {
            Log.d(TAG, "delete log filefile path " + file.getPath());
            if (file.delete()) {
                Log.d(TAG, "delete succ");
            }else{
                Log.d(TAG, "delete fail");
            }
        }

        long endTime = System.currentTimeMillis();
        Log.d(TAG, "deleteLogFile, time exhaust: " + (endTime - begTime) + "ms");
    }

    /**
     * Produces the literal "log", an underscore, the date digits, an underscore, the time digits
     * to the second, and ".gzip". Two calls in the same second return the same name.
     */
    public static String newArchiveName()
    {
        Date now = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("'log'_yyyyMMdd_HHmmss");
        String fileName = sdf.format(now) + ".gzip";
        return fileName;
    }

    public static boolean gzipFile(String sourceFilePath)
    {
        boolean success = false;
        BufferedInputStream is = null;
        GZIPOutputStream os = null;
        // The name is appended directly to applicationLogDir, so that path must already end with a
        // separator.
        String zipName = StoragePaths.applicationLogDir + newArchiveName();
        File sourceFile = new File(sourceFilePath);
        File zipFile = new File(zipName);

        if (sourceFile.exists())
        {
            if (!zipFile.getParentFile().exists()) {
                zipFile.getParentFile().mkdirs();
            }
            try
            {
                Log.d(TAG, "Gzip File begining...");

                is = new BufferedInputStream(new FileInputStream(sourceFile));
                os = new GZIPOutputStream(new FileOutputStream(zipFile));
                byte buffer[] = new byte[128 * 1024];

                // Copies until read returns -1, writing only the bytes filled by each read.
                int len = is.read(buffer);
                while (len != -1)
                {
                    os.write(buffer, 0, len);
                    len = is.read(buffer);
                }
                Log.d(TAG, "Gzip File finished...");
                success = true;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally{
                // Closing the GZIPOutputStream writes the gzip trailer. A failure here clears
                // success so that archiveOversizedLog won't delete the source.
                try {
                    if(is != null){
                        is.close();
                    }
                    if(os != null){
                        os.close();
                    }
                } catch (IOException e) {
                    success = false;
                    e.printStackTrace();
                }
            }
        }

        return success;
    }

    /**
     * Age is measured from lastModified, and only files older than 30 days by strict comparison
     * are deleted. If listFiles returns null, for example because the directory is missing or
     * unreadable, nothing happens.
     */
    public static void deleteExpiredLogs()
    {
        File workingDirectory = new File(StoragePaths.applicationLogDir);
        File[] logFiles = workingDirectory.listFiles(new LogFileFilter());
        if(logFiles != null){
            for (File file : logFiles) {
                Long createTime = file.lastModified();
                Date now = new Date();
                if (now.getTime() - createTime > maxAge) {
                    if (file.delete()) {
                        JeLog.i(TAG, "delete expired log file:" + file.getName());
                    }
                }
            }
        }
    }

}
