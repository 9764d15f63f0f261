// Stand-in for Tencent Bugly's com.tencent.bugly.crashreport.ReportInitializedException:
// thrown for bad arguments to the reporting API.
package com.tencent.bugly.crashreport;

public class ReportInitializedException extends RuntimeException {

    public ReportInitializedException(String message) {
        super(message);
    }
}
