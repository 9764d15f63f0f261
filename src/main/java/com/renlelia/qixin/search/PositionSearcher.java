/*
 * Searches position records by telephone, extension and job number for digit-only input and
 * returns type 1 SearchItems, but only for jids that also have a contacts row. search returns an
 * empty list for any other input. searchByPosition builds a selection with an optional tenant
 * filter and jid exclusion, then rechecks each matching row field by field and asks
 * TenementMetaDao whether that field may be shown. One row can give up to three items, one per
 * matching visible field.
 */
package com.renlelia.qixin.search;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.providers.Positions;
import com.renlelia.qixin.providers.TenementMetaDao;
import com.renlelia.qixin.utils.ChatHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 类PositionSearcher.java的实现描述：从号码中查找
 */
public class PositionSearcher implements Searcher {
    private Context context;
    private final ContentResolver resolver;
    /**
     * -1 disables the row cap; other values are sent as limit=0,<limit>.
     */
    private int limit = JeApplication.inputTimeout;
    /**
     * When not null, rows with this jid are left out by an extra jid!=? clause.
     */
    private String excludeJid = null;
    /**
     * Null with the two-argument constructor, in which case positions of every tenant are
     * searched.
     */
    private String tenantId;

    /**
     * existContact is the contacts jid for this position's jid, or null when there is none; name
     * and avatarUrl come from the vcard with the same jid.
     */
    private static final String[] positionProjection = new String[]{
            "tid", "jid", "telephone", "extphone",
            "jobnumber",
            "(SELECT vcards.nickname FROM vcards WHERE vcards.jid=positions.jid) AS name",
            "(SELECT vcards.avatar_url FROM vcards WHERE vcards.jid=positions.jid) AS avatarUrl",
            "(select contacts.jid from contacts where contacts.jid=positions.jid) as existContact",
    };

    public PositionSearcher(Context context, ContentResolver resolver) {
        this.resolver = resolver;
        this.context = context;
    }

    public PositionSearcher(Context context, ContentResolver resolver, String tenantId) {
        this.context = context;
        this.resolver = resolver;
        this.tenantId = tenantId;
    }

    @Override
    public List<SearchItem> search(String text) {
        if (resolver == null) {
            return null;
        }

        List<SearchItem> tempList = new ArrayList<SearchItem>();
        // Non-digit input skips the query and returns an empty list.
        if (ChatHelper.isDigitsOnly(text)) {
            searchByPosition(text, tempList);
        }

        return tempList;
    }

    private void searchByPosition(String text, List<SearchItem> tempList) {
        Uri uri;

        if (-1 == limit)
            uri = Positions.CONTENT_URI;
        else
            uri = Positions.CONTENT_URI.buildUpon()
                    .appendQueryParameter("limit", "0," + limit).build();

        String value = "%" + text + "%";

        // The opening parenthesis is closed only after the optional jid clause is appended.
        // existContact != '' is not true when the subquery gives null, so positions without a
        // contacts row are dropped.
        String selection = "existContact != '' AND (telephone like ? or extphone like ? or jobnumber like ?";
        String[] args = new String[]{value, value, value};

        if (!TextUtils.isEmpty(tenantId)) {
            //获取指定租户下的联系人信息
            selection = "tid = ? AND "
                    + "existContact != '' AND (telephone like ? or extphone like ? or jobnumber like ?";

            // The tenant id is bound first, to match the tid = ? placeholder that now leads the
            // selection.
            args = new String[]{tenantId, value, value, value};
        }

        // args is rebuilt so that excludeJid is bound last, after the tenant id (if any) and the
        // three patterns.
        if (excludeJid != null) {
            selection += " and jid!=?";
            if (!TextUtils.isEmpty(tenantId)) {
                args = new String[]{tenantId, value, value, value, excludeJid};
            } else {
                args = new String[]{value, value, value, excludeJid};
            }
        }

        // e.g. with tenant and exclusion the selection reads: tid = ? AND existContact != '' AND
        // (telephone like ? or extphone like ? or jobnumber like ? and jid!=?).
        selection += ")";

        Cursor cursor = resolver.query(
                uri,
                positionProjection,
                selection,
                args,
                null
        );

        if (cursor == null || cursor.isClosed()) {
            return;
        } else {
            // Column indexes are looked up once, before the loop, rather than per row.
            final int COLUMN_TENANT_ID = cursor.getColumnIndex("tid");
            final int COLUMN_JID = cursor.getColumnIndex("jid");
            final int COLUMN_TELEPHONE = cursor.getColumnIndex("telephone");
            final int COLUMN_EXTPHONE = cursor.getColumnIndex("extphone");
            final int COLUMN_JOBNUMBER = cursor.getColumnIndex("jobnumber");
            final int COLUMN_NICKNAME = cursor.getColumnIndex("name");
            final int COLUMN_AVATAR = cursor.getColumnIndex("avatarUrl");
            // A fresh cursor sits before the first row, so moveToNext visits every row, the first
            // included.
            while (cursor.moveToNext()) {
                // This local tenantId shadows the field and holds the row's own tid, which the
                // show-mode lookups use.
                String tenantId = cursor.getString(COLUMN_TENANT_ID);
                String jid = cursor.getString(COLUMN_JID);
                String phone = cursor.getString(COLUMN_TELEPHONE);
                String extPhone = cursor.getString(COLUMN_EXTPHONE);
                String jobNumber = cursor.getString(COLUMN_JOBNUMBER);
                String name = cursor.getString(COLUMN_NICKNAME);
                String avatar_url = cursor.getString(COLUMN_AVATAR);

                String showMode;
                if (!TextUtils.isEmpty(phone)&&phone.contains(text)) {
                    // A field is shown when its show mode is empty or exactly show, and hidden for
                    // any other value. Each of the three fields is checked and added on its own.
                    showMode = TenementMetaDao.getInstance(context).queryShowMode(tenantId, jid, "telephone");
                    if (TextUtils.isEmpty(showMode) || showMode.equals("show")) {
                        PinyinMatch pinyinMatch = PinyinMatch.match(phone, text, true, ";");
                        // The item takes the matched number and score, with the vcard nickname as
                        // name; the avatar URL goes into the shortPinyin field.
                        SearchItem searchItem = new SearchItem(1,
                                pinyinMatch.matched, pinyinMatch.score, name, jid);
                        searchItem.setShortPinyin(avatar_url);
                        pinyinMatch.recycle();
                        tempList.add(searchItem);
                    }
                }
                if (!TextUtils.isEmpty(extPhone)&&extPhone.contains(text)) {
                    showMode = TenementMetaDao.getInstance(context).queryShowMode(tenantId, jid, "extphone");
                    if (TextUtils.isEmpty(showMode) || showMode.equals("show")) {
                        PinyinMatch pinyinMatch = PinyinMatch.match(extPhone, text, true, ";");
                        SearchItem searchItem = new SearchItem(1,
                                pinyinMatch.matched, pinyinMatch.score, name, jid);
                        searchItem.setShortPinyin(avatar_url);
                        pinyinMatch.recycle();
                        tempList.add(searchItem);
                    }
                }
                if (!TextUtils.isEmpty(jobNumber)&&jobNumber.contains(text)) {
                    showMode = TenementMetaDao.getInstance(context).queryShowMode(tenantId, jid, "jobnumber");
                    if (TextUtils.isEmpty(showMode) || showMode.equals("show")) {
                        PinyinMatch pinyinMatch = PinyinMatch.match(jobNumber, text, true, ";");
                        SearchItem searchItem = new SearchItem(1,
                                pinyinMatch.matched, pinyinMatch.score, name, jid);
                        searchItem.setShortPinyin(avatar_url);
                        pinyinMatch.recycle();
                        tempList.add(searchItem);
                    }
                }
            }
            cursor.close();
        }
    }
}
