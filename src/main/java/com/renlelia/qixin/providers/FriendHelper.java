package com.renlelia.qixin.providers;

import android.content.Context;

/**
 * 好友查询，基于 contacts 表（ContactDao）。
 */
public class FriendHelper {

    private static FriendHelper instance;
    private Context context;

    public FriendHelper(Context context) {
        this.context = context;
    }

    public static FriendHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (FriendHelper.class) {
                if (instance == null) {
                    instance = new FriendHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 好友的名字；不是好友时为 ""。
     */
    public String findFriend(String jid) {
        return ContactDao.getInstance(context).getName(jid);
    }
}
