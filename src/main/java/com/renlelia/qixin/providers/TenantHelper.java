package com.renlelia.qixin.providers;

import android.content.Context;

import java.util.List;

/**
 * 用户所在的企业（positions 表）。
 */
public class TenantHelper {

    private static TenantHelper instance;
    private Context context;

    public TenantHelper(Context context) {
        this.context = context;
    }

    public static TenantHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (TenantHelper.class) {
                if (instance == null) {
                    instance = new TenantHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * jid 所在各企业的名字，每条职位记录一项。
     */
    public List<String> getTenantNames(String jid) {
        return TenementMemberDao.getInstance(context).getOrgsByJid(jid);
    }
}
