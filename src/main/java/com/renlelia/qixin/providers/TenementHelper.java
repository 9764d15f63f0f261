package com.renlelia.qixin.providers;

import android.content.Context;

/**
 * 企业信息（TenementDao）。
 */
public class TenementHelper {

    private static TenementHelper instance;
    private Context context;

    public TenementHelper(Context context) {
        this.context = context;
    }

    public static TenementHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (TenementHelper.class) {
                if (instance == null) {
                    instance = new TenementHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public String getName(String tid) {
        return TenementDao.getInstance(context).getName(tid);
    }

    public String getCreationDate(String tid) {
        return TenementDao.getInstance(context).getCreationDate(tid);
    }

    public int getMemberCount(String tid) {
        return TenementDao.getInstance(context).getUserCount(tid);
    }
}
