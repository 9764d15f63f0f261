package com.renlelia.qixin.providers;

import android.content.Context;

/**
 * 按名字存的计数。计数放在 unread 表里（名字即 participant），会话列表从那里读。
 */
public class PreferenceHelper {

    private static PreferenceHelper instance;
    private Context context;

    public PreferenceHelper(Context context) {
        this.context = context;
    }

    public static PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PreferenceHelper.class) {
                if (instance == null) {
                    instance = new PreferenceHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void putInt(String key, int value) {
        UnreadMessageDao.getInstance(context).updateUnreadCount(key, value);
    }
}
