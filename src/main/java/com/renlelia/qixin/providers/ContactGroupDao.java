/*
 * Maintains contact-to-department links in the contactvsgroup table behind ContactVsGroupContract.
 * Deletes use subqueries on the department table to find the right links. The count query goes
 * straight to the database helper. A lazily built shared instance holds the application context.
 */
package com.renlelia.qixin.providers;

import android.content.Context;
import android.database.Cursor;

/**
 * 所属组织操作接口定义
 *
 */
public class ContactGroupDao {

    private Context context;

    private static ContactGroupDao instance;

    private ContactGroupDao(Context context) {
        this.context = context;
    }

    /**
     * 获取ContactGroupDao实例
     * @param context 上下文
     * @return ContactGroupDao
     */
    public static ContactGroupDao getInstance(Context context) {
        // Double-checked locking keeps one instance; the application context is stored, so later
        // context arguments have no effect.
        if (instance == null) {
            synchronized (ContactGroupDao.class) {
                if (instance == null) {
                    instance = new ContactGroupDao(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * 删除组织下的成员
     * @param companyId 组织ID
     * @param jid 联系人JID
     */
    public void deleteGroupMember(String companyId,String jid){
        // Removes the contact's links only to departments whose tid is this company. Links to
        // departments of other tenants stay.
        context.getContentResolver().delete(ContactVsGroupContract.CONTENT_URI,
                "gid IN (SELECT id" +
                " FROM department WHERE tid" +
                " = ?) AND jid = ?",
                new String[]{companyId, jid});
    }

    /**
     * 删除所属部门已不存在的成员
     *
     */
    public void deleteOrphanGroupMembers() {

        // Removes every link whose gid has no department row, for example after departments were
        // deleted.
        String where = "gid NOT IN (SELECT id" +
                " FROM department)";
        context.getContentResolver().delete(ContactVsGroupContract.CONTENT_URI, where, null);
    }

    /**
     * 统计联系人所属组织数
     * @param jid 联系人jid
     * @return 所属组织数
     */
    public int countGroupsOfContact(String jid) {
        int count = 0;

        // count(gid) skips rows whose gid is null. A contact with no rows gives 0.
        String sql = "SELECT count(gid)" + " AS count" + " FROM contactvsgroup" + " WHERE jid=?;";
        Cursor cursor = UserDataProvider.getHelperInstance(context).openReadableDatabase()
                .rawQuery(sql , new String[]{String.valueOf(jid)});

        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();

        return count;
    }
}
