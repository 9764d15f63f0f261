/*
 * Static logging facade in which each level method writes the message both to Bugly's log through
 * writeBuglyLog and to JeLog. The Throwable overloads append the stack trace to the message first.
 * Caught exceptions and developer traces are posted to Bugly's crash reporting, and the scene-tag
 * methods validate their arguments before storing the tag. logIfLoggable follows android.util.Log:
 * when Log.isLoggable passes for the tag, the message is routed to the matching level, ASSERT goes
 * to Log.wtf, and unknown levels are dropped.
 */
package com.renlelia.qixin.model.utils.log;

import android.content.Context;
import android.util.Log;

import com.renlelia.qixin.service.JeLog;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.crashreport.ReportInitializedException;
import com.tencent.bugly.crashreport.common.info.a;
import com.tencent.bugly.proguard.ab;
import com.tencent.bugly.proguard.z;

public class LogWrapper {



    static {
        // Runs once when the class is first loaded, so the Bugly cache is set to 12 * 1024 = 12288
        // before any log call, even if setCacheSize is never called.
        setCacheSize(12 * 1024);
    }

    public static void setCacheSize(int size) {
        BuglyLog.setCache(size);
    }

    /**
     * A null context or a negative tag throws ReportInitializedException before anything is
     * stored. Zero is accepted.
     */
    public static void setUserSceneTag(Context context, int tag) {
        if (context == null) {
            throw new ReportInitializedException("setTag args context should not be null");
        }
        if (tag < 0) {
            throw new ReportInitializedException("setTag args tagId should >= 0");
        }

        a.a(context).a(tag);
        z.b("[param] set user scene tag: %d", tag);
    }

    public static void applySceneTag(Context context, int tag) {
        setUserSceneTag(context, tag);
    }

    public static void clearSceneTag(Context context) {
        // Clearing works by storing 0, the lowest tag that setUserSceneTag accepts.
        setUserSceneTag(context, 0);
    }


    public static void reportException(Throwable t) {
        CrashReport.postCatchedException(t);
    }

    public static void reportDeveloperTrace(String info) {
        // The prefix and a CRLF come before info in the report's message. The dedicated exception
        // type lets these traces be told apart from real caught exceptions.
        CrashReport.postCatchedException(new InitiativeTraceException("Uploaded for debug by developer!\r\n" + info));
    }

    /**
     * A null tag becomes "" and a null msg becomes "null" only for the Bugly write, because these
     * are local reassignments and JeLog still receives the caller's original arguments.
     */
    private static final void writeBuglyLog(String level, String tag, String msg) {
        if (tag == null) {
            tag = "";
        }

        if (msg == null) {
            msg = "null";
        }

        ab.b(level, tag, msg);
    }

    public static void verbose(String tag, String msg) {
        writeBuglyLog("V", tag, msg);
        JeLog.v(tag, msg);
    }

    public static void verbose(String tag, String msg, Throwable tr) {
        // Every Throwable overload joins msg and the stack trace with '\n' and calls its
        // two-argument form, so both sinks get the trace. For example, msg "x" becomes "x\n"
        // followed by the trace.
        verbose(tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    public static void debug(String tag, String msg) {
        writeBuglyLog("D", tag, msg);
        JeLog.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        debug(tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    public static void info(String tag, String msg) {
        writeBuglyLog("I", tag, msg);
        JeLog.i(tag, msg);
    }

    public static void info(String tag, String msg, Throwable tr) {
        info(tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    public static void warn(String tag, String msg) {
        writeBuglyLog("W", tag, msg);
        JeLog.w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        warn(tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    public static void error(String tag, String msg) {
        writeBuglyLog("E", tag, msg);
        JeLog.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        error(tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    /**
     * Compatible with android.util.Log interface
     * */
    public static void logIfLoggable(String tag, String msg, int level) {
        // Nothing is written unless Log.isLoggable passes. Android's default threshold is INFO, so
        // VERBOSE and DEBUG are normally skipped unless the tag's log property lowers it.
        if (Log.isLoggable(tag, level)) {
            switch (level) {
                case Log.ASSERT:
                    // ASSERT goes only to Log.wtf, bypassing both Bugly and JeLog.
                    Log.wtf(tag, msg);
                    break;

                case Log.VERBOSE:
                    verbose(tag, msg);
                    break;

                case Log.DEBUG:
                    debug(tag, msg);
                    break;

                case Log.INFO:
                    info(tag, msg);
                    break;

                case Log.WARN:
                    warn(tag, msg);
                    break;

                case Log.ERROR:
                    error(tag, msg);
                    break;

                // Any level outside Log's six constants is silently dropped.
                default:
                    break;
            }
        }
    }

    /**
     * Compatible with android.util.Log interface
     * */
    public static void logIfLoggable(String tag, String msg, Throwable tr, int level) {
        if (Log.isLoggable(tag, level) && Log.isLoggable(tag, level)) {
            // This uses the same routing as the two-argument form, but each branch passes tr so
            // the stack trace is appended, and ASSERT hands tr directly to Log.wtf.
            switch (level) {
                case Log.ASSERT:
                    Log.wtf(tag, msg, tr);
                    break;

                case Log.VERBOSE:
                    verbose(tag, msg, tr);
                    break;

                case Log.DEBUG:
                    debug(tag, msg, tr);
                    break;

                case Log.INFO:
                    info(tag, msg, tr);
                    break;

                case Log.WARN:
                    warn(tag, msg, tr);
                    break;

                case Log.ERROR:
                    error(tag, msg, tr);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Exists only to give developer traces their own exception type in crash reports. The message
     * comes from reportDeveloperTrace.
     */
    static final class InitiativeTraceException extends Exception {
        public InitiativeTraceException() {
        }

        public InitiativeTraceException(String detailMessage) {
            super(detailMessage);
        }
    }
}
