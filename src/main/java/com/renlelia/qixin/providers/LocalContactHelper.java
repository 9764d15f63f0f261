package com.renlelia.qixin.providers;

import android.content.Context;

import com.renlelia.qixin.service.LocalContact;
import com.renlelia.qixin.service.Vcard;

import java.util.List;

/**
 * 本机通讯录（LocalContactStore）。
 */
public class LocalContactHelper {

    private static LocalContactHelper instance;
    private Context context;

    public LocalContactHelper(Context context) {
        this.context = context;
    }

    public static LocalContactHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LocalContactHelper.class) {
                if (instance == null) {
                    instance = new LocalContactHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public List<LocalContact> getLocalContacts() {
        return LocalContactStore.getInstance(context).getLocalContacts();
    }

    /**
     * 通讯录中已注册的联系人名片，不含号码为 phoneNum 的自己。
     */
    public List<Vcard> getVcards(String phoneNum) {
        return LocalContactStore.getInstance(context).getVcardsExcludingPhone(phoneNum);
    }
}
