/*
 * Keeps the pinned-chat table behind TopContacts.CONTENT_URI through the content resolver, with
 * one row per jid, a type code, and a pinyin sort key in the name column. The insert paths
 * classify each jid by substring. They take its pinyin from the contact, public-account or
 * chat-room DAO, and setName later rewrites that key from a display name. The other methods delete
 * rows, stamp a modify date, list pinned conference jids and test membership. Each matches by
 * exact jid except the bulk delete and the conference scan.
 */
package com.renlelia.qixin.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.renlelia.qixin.utils.PinyinUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 *@Description : 经常联系人 -- 置顶列表 
 */
public class RecentContactDao {

    private static final String TAG = RecentContactDao.class.getSimpleName();
    private Context context;
    /**
     * Built lazily by getInstance with double-checked locking; volatile makes the finished object
     * visible to other threads.
     */
    private static volatile RecentContactDao instance; //单例对象
    private ContactDao contactDao; //用来查询联系人和会话拼音
    private ChatRoomProvider conferenceDao; //用来查询临时讨论组名称和拼音
    private PublicAccountDao publicDao; //用来查询公共账号拼音

    /**
     * Looks up the three helper DAOs once; getInstance passes the application context here, so the
     * singleton holds no activity.
     */
    public RecentContactDao(Context context) {
        this.context = context;
        contactDao = ContactDao.getInstance(this.context);
        conferenceDao = ChatRoomProvider.getInstance(this.context);
        publicDao = PublicAccountDao.getInstance(this.context);
    }

    public static RecentContactDao getInstance(Context context) {
        if (instance == null) {
            synchronized (RecentContactDao.class) {
                if (instance == null) {
                    instance = new RecentContactDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 插入置顶，根据jid的不同，存储不同类型的拼音
     */
    public void insertJid(String jid) {
        String pinYin;
        int type; //置顶联系人、公共账号、临时讨论组
        ContentValues values = new ContentValues();

        // The customer-service check has to come first because "@jepublic" is a substring of it.
        // In the other order, customerservice@jepublic would be stored as type 2 and take its
        // pinyin from the public-account DAO instead of the contact DAO.
        if (jid.contains("customerservice@jepublic")) { //商圈客服
            type = 3;
            pinYin = contactDao.getPinYin(jid);
        } else if (jid.contains("@jepublic")) { //商家号
        	type = 2;
            pinYin = publicDao.getPinyin(jid);
        } else if (jid.contains("@jeconference")) { //临时讨论组
            type = 1;
            pinYin = conferenceDao.getRoomPinyin(jid);
        } else {  //联系人
            type = 0;
            pinYin = contactDao.getPinYin(jid);
        }

        values.put("jid", jid);
        values.put("type", type);
        values.put("name", pinYin);
        context.getContentResolver().insert(TopContacts.CONTENT_URI, values);
    }

    /**
     * 批量插入置顶
     */
    public void insertJids(List<String> jids) {
        String pinYin;
        int type;
        // Builds one ContentValues per jid, classified by the same rules as insertJid, and sends
        // them all in a single bulkInsert call; an empty list yields a zero-length array.
        ContentValues[] contentValues = new ContentValues[jids.size()];
        int position = 0;
        for (String jid : jids) {
            ContentValues values = new ContentValues();
            if (jid.contains("customerservice@jepublic")) {
                type = 3;
                pinYin = contactDao.getPinYin(jid);
            } else if (jid.contains("@jepublic")) {
            	type = 2;
                pinYin = publicDao.getPinyin(jid);
            } else if (jid.contains("@jeconference")) {
                type = 1;
                pinYin = conferenceDao.getRoomPinyin(jid);
            } else {
                type = 0;
                pinYin = contactDao.getPinYin(jid);
            }

            values.put("jid", jid);
            values.put("type", type);
            values.put("name", pinYin);
            contentValues[position] = values;
            position++;
        }
        context.getContentResolver().bulkInsert(TopContacts.CONTENT_URI, contentValues);
    }

    /**
     * 删除非公共账号的置顶.
     */
    public void deletePublicJids() {
        // The pattern matches any jid containing @jepublic, so NOT LIKE removes every other pinned
        // row, such as contacts and conferences, and keeps merchant and customer-service entries.
        String[] selectionArgs = new String[]{"%@jepublic%"};
        context.getContentResolver().delete(TopContacts.CONTENT_URI, "jid NOT LIKE ?", selectionArgs);
    }

    /**
     * 删除置顶
     */
    public void deleteJid(String jid) {
        String[] selectionArgs = new String[]{jid};
        context.getContentResolver().delete(TopContacts.CONTENT_URI, "jid=?", selectionArgs);
    }

    /**
     * 修改最近修改时间
     */
    public void setModifyDate(String jid, String modifyDate) {
        ContentValues values = new ContentValues();
        values.put("modify_date", modifyDate);
        String[] selectionArgs = new String[]{jid};
        context.getContentResolver().update(TopContacts.CONTENT_URI, values, "jid=?", selectionArgs);
    }

    /**
     * 获取置顶的临时讨论组jid
     */
    public List<String> getConferenceJids() {
        List<String> conferenceJids = new ArrayList<String>();
        // The query has no selection, so every pinned row is read and the conference filter runs
        // in Java by substring.
        Cursor cursor = context.getContentResolver().query(TopContacts.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            String jid = cursor.getString(cursor.getColumnIndex("jid"));
            if (jid.contains("@jeconference")) {
                conferenceJids.add(jid);
            }
        }
        cursor.close();
        return conferenceJids;
    }

    /**
     * 更新置顶的群名称
     */
    public void setName(String jid, String name) {
        String[] selectionArgs = new String[]{jid};
        ContentValues values = new ContentValues();
        // The name column holds pinyin, the same as the insert methods store, so the display name
        // is converted before it is written.
        values.put("name", PinyinUtils2.toPinyin(name));
        context.getContentResolver().update(TopContacts.CONTENT_URI, values, "jid=?", selectionArgs);
    }

    /**
     * 判断该jid是否在置顶表中
     */
    public boolean hasJid(String jid) {
        boolean has = false;
        // A null or empty jid returns false without a query; otherwise any matching row makes the
        // first moveToNext true.
        if (!TextUtils.isEmpty(jid)) {
            String[] selectionArgs = new String[]{jid};
            Cursor cursor = context.getContentResolver().query(TopContacts.CONTENT_URI, null, "jid=?", selectionArgs, null);
            has = cursor.moveToNext();
            cursor.close();
        }
        return has;
    }
}
