/*
 * Routes log messages at five levels to native logging functions, calling
 * LogFileManager.archiveOversizedLog before each one. stackTrace turns a throwable into several
 * error-level lines. The other native methods set the path, level and write type on the native
 * side, or flush and close it.
 */
package com.renlelia.qixin.service;

import com.renlelia.qixin.utils.LogFileManager;

public class JeLog {

    public static void v(String tag, String msg) {
        // Runs before every native write, so each log call first checks the log file's size.
        LogFileManager.archiveOversizedLog();
        JNI_v(tag,msg);
    }

    public static void d(String tag, String msg) {
        LogFileManager.archiveOversizedLog();
        JNI_d(tag,msg);
    }

    public static void i(String tag, String msg) {
        LogFileManager.archiveOversizedLog();
        JNI_i(tag,msg);
    }

    public static void w(String tag, String msg) {
        LogFileManager.archiveOversizedLog();
        JNI_w(tag,msg);
    }

    public static void e(String tag, String msg) {
        LogFileManager.archiveOversizedLog();
        JNI_e(tag,msg);
    }

    /**
     * Runs the size check once, then writes the class name and message as one error line and one
     * line per stack frame prefixed with four spaces and "at". A null message appears as the text
     * null. Only this throwable's own frames are printed.
     */
    public static void stackTrace(String tag, Throwable e) {
        LogFileManager.archiveOversizedLog();
        JNI_e(tag, e.getClass().getName() + " : " + e.getMessage());
        StackTraceElement[] stackTraceElements = e.getStackTrace();
        for(StackTraceElement stackTraceElement: stackTraceElements){
            JNI_e(tag, "    at " + stackTraceElement.toString());
        }
    }

    public static native void JNI_SdcardPath(String path);

    public static native void JNI_v(String tag, String msg);

    public static native void JNI_d(String tag, String msg);

    public static native void JNI_i(String tag, String msg);

    public static native void JNI_w(String tag, String msg);

    public static native void JNI_e(String tag, String msg);

    public static native void JNI_close();

    public static native void setLogLevel(int level);

    public static native int getLogLevel();

    public static native void setLogWriteType(int type);

    public static native void JNI_fflush();
}
