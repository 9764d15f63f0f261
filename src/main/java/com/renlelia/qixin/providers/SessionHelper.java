package com.renlelia.qixin.providers;

import android.content.Context;

/**
 * 会话列表（SessionStore）。
 */
public class SessionHelper {

    private static SessionHelper instance;
    private Context context;

    public SessionHelper(Context context) {
        this.context = context;
    }

    public static SessionHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (SessionHelper.class) {
                if (instance == null) {
                    instance = new SessionHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void remove(String participant) {
        SessionStore.getInstance(context).deleteSession(participant);
    }
}
