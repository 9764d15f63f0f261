/*
 * Queries and edits membership rows in the Positions content provider, where each row ties a jid
 * to a tid together with org, orgunit, contact fields and a status string such as "joined".
 * Lookups go both ways, jid to tids and tid to jids; both of these remove duplicates through a
 * HashSet, so their order is unspecified. getMembersInfo combines a jid's rows with per-tid Meta
 * maps from TenementMetaDao to give each field a display order. isCompanion compares two jids' tid
 * lists for a shared entry. One lazily built instance holds the application context.
 */
package com.renlelia.qixin.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.Meta;
import com.renlelia.qixin.service.TenementInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TenementMemberDao {

    private static final String TAG = TenementMemberDao.class.getSimpleName();
    public static volatile TenementMemberDao instance;

    private Context context;

    private TenementMemberDao(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on a volatile field, so other threads only see a fully built
     * instance. The application context is stored so no Activity is retained.
     */
    public static TenementMemberDao getInstance(Context context) {
        if (instance == null) {
            synchronized (TenementMemberDao.class) {
                if (instance == null) {
                    instance = new TenementMemberDao(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Sets the status string on rows matching both tid and jid; the same jid's rows under other
     * tids are untouched.
     */
    public void updateStatus(String tid, String jid, String status) {

        ContentValues values = new ContentValues();
        values.put("status", status);

        String selection = "tid = ? and jid = ?";
        String[] selectionArgs = new String[] { tid, jid };

        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.update(Positions.CONTENT_URI, values, selection, selectionArgs);
    }

    public void deleteMember(String tid, String jid) {

        String selection = "tid = ? and jid = ?";
        String[] selectionArgs = new String[] { tid, jid };

        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.delete(Positions.CONTENT_URI, selection, selectionArgs);
    }

    /**
     * 根据jid查其所在的企业id
     * 
     * @param jid
     * @return
     */
    public List<String> getTidsByJid(String jid) {

        List<String> tIds = new ArrayList<String>();

        // A jid can have several rows under one tid, so tids go through a set first. Each tid
        // appears once in the returned list, in no set order.
        Set<String> tidSet = new HashSet<String>();

        String[] projection = new String[] { "tid" };
        String selection = "jid = ?";
        String[] selectionArgs = new String[] { jid };

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(Positions.CONTENT_URI, projection, selection, selectionArgs, null);

        while (cursor.moveToNext()) {

            String tid = cursor.getString(0);
			
            tidSet.add(tid);

        }
        cursor.close();

        tIds.addAll(tidSet);
        tidSet.clear();
        return tIds;

    }

    /**
     * 根据企业id查jid成员
     * 
     * @param tid
     * @return
     */
    public List<String> getJidsByTid(String tid) {

        List<String> jIds = new ArrayList<String>();

        // Each jid appears once even if it has several rows under the tid; the order follows the
        // HashSet, not the table.
        Set<String> jidSet = new HashSet<String>();

        String[] projection = new String[] { "jid" };
        String selection = "tid = ? ";
        String[] selectionArgs = new String[] { tid };

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(Positions.CONTENT_URI, projection, selection, selectionArgs, null);

        while (cursor.moveToNext()) {

            String jid = cursor.getString(0);

            jidSet.add(jid);

        }
        cursor.close();

        jIds.addAll(jidSet);
        jidSet.clear();
        return jIds;

    }

    public List<String> getOrgsByJid(String jid) {

        // Unlike getTidsByJid, nothing is deduplicated here: there is one entry per row, nulls
        // included.
        List<String> orgs = new ArrayList<String>();

        String[] projection = new String[] { "org" };
        String selection = "jid = ?";
        String[] selectionArgs = new String[] { jid };

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(Positions.CONTENT_URI, projection, selection, selectionArgs, null);

        while (cursor.moveToNext()) {

            String org = cursor.getString(cursor.getColumnIndex("org"));
            orgs.add(org);

        }
        cursor.close();

        return orgs;

    }

    public List<TenementInfo> getMembersInfo(String jid) {

        List<TenementInfo> tenements = new ArrayList<TenementInfo>();

        // 各企业成员属性的Meta信息，用于取字段顺序
        List<String> tids = getTidsByJid(jid);
        // Keyed by tid. Each value maps a field key to the Meta whose getOrder supplies that
        // field's position; the meta queries run before the row query below.
        Map<String, Map<String, Meta>> result = new HashMap<String, Map<String, Meta>>();
        for (String tid : tids) {

            Map<String, Meta> map = TenementMetaDao.getInstance(context).queryMetaByTenement(tid, jid);
            result.put(tid, map);
        }

        JeLog.i(TAG, "get all Meta : " + result.toString());

        String selection = "jid = ?";
        String[] selectionArgs = new String[] { jid };
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(Positions.CONTENT_URI, null, selection, selectionArgs, null);

        while (cursor.moveToNext()) {

            String orgid = cursor.getString(cursor.getColumnIndex("tid"));
            String org = cursor.getString(cursor.getColumnIndex("org"));
            String orgUnit = cursor.getString(cursor.getColumnIndex("orgunit"));
            String position = cursor.getString(cursor.getColumnIndex("position"));
            String telephone = cursor.getString(cursor.getColumnIndex("telephone"));
            String extPhone = cursor.getString(cursor.getColumnIndex("extphone"));
            String workemail = cursor.getString(cursor.getColumnIndex("workemail"));
            String jobnumber = cursor.getString(cursor.getColumnIndex("jobnumber"));
            String status = cursor.getString(cursor.getColumnIndex("status"));

            TenementInfo info = new TenementInfo(orgid, org, status);

            // aMap is null when the row's tid has no meta map, and every order below then falls
            // back to 0.
            Map<String, Meta> aMap = result.get(orgid);

            if (!TextUtils.isEmpty(orgUnit)) {
                // Fields are set only when non-empty, so a row holding only org data gives a
                // TenementInfo with no department, position, phone, email or job number.
                info.setDepartment("", orgUnit, (aMap != null && aMap.get("orgunit") != null) ? aMap.get("orgunit").getOrder() : 0);
            }
            if (!TextUtils.isEmpty(position)) {
                info.setPosition("", position, (aMap != null && aMap.get("position") != null) ? aMap.get("position").getOrder() : 0);
            }
            if (!TextUtils.isEmpty(telephone)) {
                info.setTelePhone("", telephone,
                        (aMap != null && aMap.get("telephone") != null) ? aMap.get("telephone").getOrder() : 0);
            }

            // The meta keys for extension, email and job number are extTelephone, workEmail and
            // jobNumber, which differ from the column names extphone, workemail and jobnumber.
            if (!TextUtils.isEmpty(extPhone)) {
                info.setExtPhone("", extPhone,
                        (aMap != null && aMap.get("extTelephone") != null) ? aMap.get("extTelephone").getOrder() : 0);
            }

            if (!TextUtils.isEmpty(workemail)) {
                info.setWorkEmail("", workemail,
                        (aMap != null && aMap.get("workEmail") != null) ? aMap.get("workEmail").getOrder() : 0);
            }
            if (!TextUtils.isEmpty(jobnumber)) {
                info.setJobNumber("", jobnumber,
                        (aMap != null && aMap.get("jobNumber") != null) ? aMap.get("jobNumber").getOrder() : 0);
            }

            tenements.add(info);
        }

        cursor.close();
        return tenements;
    }

    /**
     * 通过jid获得成员的部门信息
     * 
     * @param jid
     * @return
     */
    public String getOrgUnit(String jid) {
        String orgunit = "";
        if (!TextUtils.isEmpty(jid)) {
            String[] projection = new String[] { "orgunit" };
            String selection = "jid = ? and status = ?";
            String[] selectionArgs = new String[] { jid, "joined" };

            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(Positions.CONTENT_URI, projection, selection, selectionArgs, null);
            // The loop stops at the first non-empty orgunit among the jid's joined rows. If none
            // is non-empty, the result is whatever the last row held, which may be empty or null.
            // An empty jid or no matching row gives the empty string.
            while (cursor.moveToNext()) {
                orgunit = cursor.getString(0);
                if (!TextUtils.isEmpty(orgunit)) {
                    break;
                }
            }
            cursor.close();
        }
        return orgunit;
    }
    
    /**
     * Uses the passed context, not the stored one. Returns the jid of the last joined row with
     * this extphone, or the empty string when nothing matches or either argument is missing.
     */
    public String getJidByExtPhone(String extPhone, Context context) {
        String jid = "";
        if (!TextUtils.isEmpty(extPhone) && context!= null) {
            String[] projection = new String[] { "jid" };
            String selection = "extphone = ? and status = ?";
            String[] selectionArgs = new String[] { extPhone, "joined" };

            Cursor cursor = context.getContentResolver().query(Positions.CONTENT_URI, projection, selection, selectionArgs, null);
            while (cursor!= null && cursor.moveToNext()) {
                jid = cursor.getString(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return jid;
    }
    
    /**
     * 判断某人是否是同事
     *
     * @param myselfJid
     * @param heJid
     * @return
     */
    public boolean isCompanion(String myselfJid, String heJid) {// 判断某人是否是同事
        JeLog.i(TAG, "isCompanion ? myself: " + myselfJid + ", jid: " + heJid);
        // An empty heJid is never a colleague. myselfJid is not checked and is queried as given.
        if (!TextUtils.isEmpty(heJid)) {// 获得自己所在的企业id集//获得他所在的企业id集
            List<String> myTids = getTidsByJid(myselfJid);
            List<String> otherTids = getTidsByJid(heJid);
            JeLog.i(TAG, "myTids: " + myTids.toString() + ", his Tids: " + otherTids.toString());
            // Returns true on the first shared tid: my tids [A, B] and his [C, B] give true at B.
            // Disjoint lists, or an empty list for him, give false.
            for (String tid : otherTids) {
                if (myTids.contains(tid)) {
                    // 有共同的企业
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }
}
