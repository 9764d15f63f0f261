// Stand-in for Tencent Bugly's obfuscated com.tencent.bugly.crashreport.common.info.a (the
// per-app info holder): a(Context) gets the instance, a(int) sets the user scene tag.
package com.tencent.bugly.crashreport.common.info;

import android.content.Context;

public class a {

    private static a instance;

    private int userSceneTag;

    private a(Context context) {
    }

    public static synchronized a a(Context context) {
        if (instance == null) {
            instance = new a(context);
        }
        return instance;
    }

    /** Sets the user scene tag (0 = none). */
    public synchronized void a(int tag) {
        userSceneTag = tag;
    }

    /** The user scene tag. */
    public synchronized int a() {
        return userSceneTag;
    }
}
