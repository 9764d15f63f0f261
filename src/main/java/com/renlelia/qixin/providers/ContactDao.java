/*
 * Reads and updates contact rows of the UserContactsContract table by JID through the content
 * resolver. A lazily built shared instance keeps the context from the first getInstance call.
 * Single-field getters return a default ("" or 0) rather than null when the JID is empty or has no
 * row. getContact and getContactBrief return null instead. countContactsInTenant queries the
 * database helper directly with raw SQL.
 */
package com.renlelia.qixin.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.renlelia.qixin.service.Contact;
import com.renlelia.qixin.utils.PinyinUtils2;

import java.util.Date;

/**
 * 通讯录操作接口
 *
 */
public class ContactDao {

    /**
     * Simple class name, kept for logging.
     */
    private static final String tag = ContactDao.class.getSimpleName();

    private static ContactDao instance;

    /**
     * Context for every query; it is stored as passed, without taking the application context.
     */
    private Context context;

    private ContactDao(Context context) {
        this.context = context;
    }

    /**
     * 获取ContactDao对象
     * @param context 上下文
     * @return ContactDao
     */
    public static ContactDao getInstance(Context context) {
        // Double-checked locking: the inner test stops a thread that waited on the lock from
        // building a second instance. Later context arguments are ignored.
        if (instance == null) {
            synchronized(ContactDao.class) {
                if (instance == null) {
                    instance = new ContactDao(context);
                }
            }
        }
        return instance;
    }

  /**
   * 更新联系人信息
   * @param contact 联系人信息对象
   */
  public void updateContact(Contact contact) {

      // Only name and pinyin are written, on the rows whose jid matches; status and other columns
      // are left as they are.
      ContentValues values = new ContentValues();
          values.put("name", contact.getName());
          values.put("pinyin", contact.getPinYin());
      String where = "jid = ?";
          String[] whereValue = {contact.getJid()};
      context.getContentResolver().update(UserContactsContract.CONTENT_URI, values, where, whereValue);
  }

  /**
   * 获取联系人信息
   * @param contactJid 联系人JID
   * @return contact 联系人信息对象
   */
  public Contact getContact(String contactJid)
  {
    // Stays null when the JID is empty or no row matches.
    Contact contact = null;

    if (!TextUtils.isEmpty(contactJid)) {

      String[] selectionArgs = new String[]{contactJid};
        Cursor cursor = context.getContentResolver()
                .query(UserContactsContract.CONTENT_URI, null, "jid=?", selectionArgs, null);
      // For duplicate JID rows, a fresh Contact is built on each pass, so the last row is
      // returned.
      while (cursor.moveToNext())
      {
        String jid = cursor.getString(cursor.getColumnIndex("jid"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
        int status = cursor.getInt(cursor.getColumnIndex("status"));
        String statusUpdateTime = cursor.getString(cursor.getColumnIndex("status_update_time"));
        String sex = cursor.getString(cursor.getColumnIndex("sex"));
        contact = new Contact(jid);
        // The short pinyin is worked out from the name on every read, not read from a column.
        contact.setShortPinYin(PinyinUtils2.toShortPinyin(name));
        contact.setName(name);
        contact.setPinYin(pinyin);
        contact.setStatus(status);
        contact.setStatusUpdateTime(statusUpdateTime);
        contact.setSex(sex);
      }
      cursor.close();
    }
    return contact;
  }

  /**
   * 获取联系人的部分信息
   * @param contactJid 员工JID
   * @return contact 返回联系人信息
   */
  public Contact getContactBrief(String contactJid) {
      Contact contact = null;
    if (!TextUtils.isEmpty(contactJid)) {

        // Fetches only the two columns it needs; other Contact fields stay at their defaults.
        String[] projection = new String[]{"jid", "status_update_time"};
        String[] selectionArgs = new String[]{contactJid};
        String selection = "jid=?";
      Cursor cursor = context.getContentResolver().query(
              UserContactsContract.CONTENT_URI, projection, selection,
              selectionArgs, null);
      while (cursor.moveToNext()) {
        String jid = cursor.getString(cursor.getColumnIndex("jid"));
        String statusUpdateTime = cursor.getString(cursor.getColumnIndex("status_update_time"));
        contact = new Contact(jid);
        contact.setStatusUpdateTime(statusUpdateTime);
      }
        cursor.close();
    }
    return contact;
  }

    /**
     * 根据jid更新状态时间
     * @param jid 员工JID
     */
    public void updateStatusUpdateTime(String jid) {

        ContentValues values = new ContentValues();
        // Stored as text holding milliseconds since the epoch, the same form that updateStatus
        // writes.
        values.put("status_update_time", String.valueOf(new Date().getTime()));
        String whereClause = "jid=?";
        String[] whereArgs = new String[]{jid};
        context.getContentResolver().update(
                UserContactsContract.CONTENT_URI, values, whereClause, whereArgs
        );
    }

    /**
     * 根据jid更新状态
     * @param jid 联系人jid
     * @param status 联系人状态
     */
    public void updateStatus(String jid, int status) {

        ContentValues values = new ContentValues();
        values.put("status", status);
        // The status change also refreshes status_update_time in the same update.
        values.put("status_update_time", String.valueOf(new Date().getTime()));
        String whereClause = "jid=?";
        String[] whereArgs = new String[]{jid};
        context.getContentResolver().update(
                UserContactsContract.CONTENT_URI, values, whereClause, whereArgs
        );
    }

    /**
     * 根据jid更新姓名
     * @param jid contact jid
     * @param name contact name
     */
    public void updateName(String jid, String name) {

        ContentValues values = new ContentValues();
        values.put("name", name);
        String whereClause = "jid=?";
        String[] whereArgs = new String[]{jid};
        context.getContentResolver().update(
                UserContactsContract.CONTENT_URI, values, whereClause, whereArgs
        );
    }

    /**
     * 获取联系人状态
     * @param jid 联系人jid
     * @return int 联系人状态
     */
    public int getStatus(String jid)
    {
        // 0 is returned when getContact finds nothing, so a missing contact reads the same as
        // status 0.
        int status = 0;
        Contact contact = getContact(jid);
        if (contact != null) {
            status = contact.getStatus();
        }
        return status;
    }

    /**
     * 根据jid获取姓名
     * @param jid 联系人jid
     * @return String 联系人姓名
     */
    public String getName(String jid)
    {
        String name = "";
        if (!TextUtils.isEmpty(jid)) {

            String[] columns = new String[]{"name"};
            String selectionArgs[] = new String[]{jid};
            String selectionClause = "jid=?";

            Cursor cursor = context.getContentResolver().query(
                    UserContactsContract.CONTENT_URI, columns, selectionClause, selectionArgs, null
            );
            // The finally block closes the cursor even if reading throws.
            if (cursor != null) {

                try {
                    // With duplicate JID rows, the last name read wins.
                    while (cursor.moveToNext()) {
                        name = cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        return name;
    }

    /**
     * 根据jid获取拼音
     * @param jid 联系人jid
     * @return String 联系人拼音
     */
    public String getPinYin(String jid) {
        String pinyin = "";
        if (!TextUtils.isEmpty(jid)) {

            String[] columns = new String[]{"pinyin"};
            String[] selectionArgs = new String[]{jid};
            String selectionClause = "jid=?";

            Cursor cursor = context.getContentResolver()
                    .query(UserContactsContract.CONTENT_URI, columns, selectionClause, selectionArgs, null);
            // With duplicate JID rows, the last pinyin read wins.
            while (cursor.moveToNext()) {
                pinyin = cursor.getString(0);
            }

            cursor.close();
        }

        return pinyin;
    }

    /**
     * 通过JID来判断联系人是否存在
     * @param jid 联系人jid
     * @return boolean 如果存在，则返回true；否则返回false
     */
    public boolean hasContact(String jid) {
        boolean returnFlag = false;
        if (!TextUtils.isEmpty(jid)) {

            String[] columns = new String[]{"jid"};
            String[] selectionArgs = new String[]{jid};
            String selectionClause = "jid=?";

            Cursor cursor = context.getContentResolver()
                    .query(UserContactsContract.CONTENT_URI, columns, selectionClause, selectionArgs, null);
            // True when at least one row has this JID. Duplicates still give true.
            returnFlag = cursor.getCount() > 0;
            cursor.close();
        }

        return returnFlag;
    }

    /**
     * 根据组织id获取组织下联系人数量
     * @param tenantId 组织id
     * @return 组织下联系人数量
     */
    public int countContactsInTenant(String tenantId) {
        int count = 0;

        // The WHERE clause on t2 drops rows without a matching department, so this behaves like an
        // inner join. A contact in two departments of the tenant is counted once. The query reads
        // the helper database directly, not through the provider.
        String sql = "select distinct jid from contactvsgroup t1 " +
                "left join department t2 on t1.gid = t2.id " +
                "where t2.tid = ?";
        // The tenant id is bound as a parameter. The result rows are only counted, never read.
        Cursor cursor = UserDataProvider.getHelperInstance(context).openReadableDatabase()
                .rawQuery(sql, new String[]{tenantId});

        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }
}
