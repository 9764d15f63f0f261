// Stand-in for Tencent Bugly's obfuscated log writer com.tencent.bugly.proguard.ab:
// b(level, tag, msg) is what BuglyLog.v/d/i/w/e do.
package com.tencent.bugly.proguard;

import com.tencent.bugly.crashreport.BuglyLog;

public class ab {

    public static void b(String level, String tag, String msg) {
        if ("V".equals(level)) {
            BuglyLog.v(tag, msg);
        } else if ("D".equals(level)) {
            BuglyLog.d(tag, msg);
        } else if ("I".equals(level)) {
            BuglyLog.i(tag, msg);
        } else if ("W".equals(level)) {
            BuglyLog.w(tag, msg);
        } else {
            BuglyLog.e(tag, msg);
        }
    }
}
