/*
 * Searches the contacts of one department in the local user database, choosing one of three raw
 * SQL queries by the shape of the query. Digits go to work phone, text with Chinese goes to
 * nickname and other text goes to pinyin. Each query joins vcards through contacts and
 * contactvsgroup to department, keeps rows whose department.tid equals departmentId, and is capped
 * at JeApplication.inputTimeout rows. Every hit becomes a type-1 SearchItem with the avatar URL in
 * the short-pinyin slot, and empty nicknames are replaced through nameOrDefault.
 */
package com.renlelia.qixin.search;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.providers.UserDataProvider;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.PinyinUtils2;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DepartmentContactSearch implements Searcher {
    private Context context;
    private String departmentId;

    public DepartmentContactSearch(Context context, String departmentId) {
        this.context = context;
        this.departmentId = departmentId;
    }

    @Override
    public List<SearchItem> search(String q) {
        // The list is created up front, so callers always get a non-null result, possibly empty.
        List<SearchItem> list = new ArrayList();
        // digits-only queries are matched against work phone numbers
        if (!ChatHelper.isDigitsOnly(q)) {
            if (PinyinUtils2.containsChinese(q)) {
                searchByNickname(q, list, this.departmentId);
            } else {
                searchByPinyin(q, list, this.departmentId);
            }
        } else {
            searchByWorkCell(q, list, this.departmentId);
        }
        return list;
    }

    private void searchByNickname(String name, List<SearchItem> out, String departmentId) {
        // Although the joins are LEFT JOINs, the WHERE test on department.tid drops any vcard
        // without a department row, since a NULL tid never equals the bound value. There is no
        // DISTINCT, so a contact reached through several memberships appears once per membership.
        String like_statement = "SELECT vcards.jid , vcards.nickname , vcards.avatar_url FROM vcards LEFT JOIN contacts ON vcards.jid = contacts.jid LEFT JOIN contactvsgroup ON contacts.jid = contactvsgroup.jid LEFT JOIN department ON contactvsgroup.gid = department.id WHERE department.tid = ? AND vcards.nickname LIKE ? ESCAPE 'M' limit 0," + JeApplication.inputTimeout;
        // 'M' is the escape character, placed before every %, _ and M of the query so they match
        // literally. An empty query gives "%%", which matches every nickname. String.valueOf
        // binds a null departmentId as the text "null", not SQL NULL.
        Cursor cursor = UserDataProvider.getHelperInstance(this.context).getDatabase().rawQuery(like_statement, new String[]{String.valueOf(departmentId), Searcher.containing(name)});
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String jid = cursor.getString(cursor.getColumnIndex("jid"));
                String nickname = nameOrDefault(cursor.getString(cursor.getColumnIndex("nickname")));
                String avatar_uri = nameOrDefault(cursor.getString(cursor.getColumnIndex("avatar_url")));
                // Nickname hits carry no PinyinMatch score; the nickname serves as both the text
                // and the highlight.
                SearchItem item = new SearchItem(1, nickname, jid);
                item.setHighlight(nickname);
                item.setShortPinyin(avatar_uri);
                out.add(item);
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    private void searchByPinyin(String t9key, List<SearchItem> out, String departmentId) {
        String like_statement = "SELECT vcards.jid , vcards.nickname , vcards.pinyin , vcards.avatar_url , vcards.pinyin , vcards.short_pinyin FROM vcards LEFT JOIN contacts ON vcards.jid = contacts.jid LEFT JOIN contactvsgroup ON contacts.jid = contactvsgroup.jid LEFT JOIN department ON contactvsgroup.gid = department.id WHERE department.tid = ? AND ( vcards.pinyin LIKE ? ESCAPE 'M' OR vcards.short_pinyin LIKE ? ESCAPE 'M' ) limit 0,"+ JeApplication.inputTimeout;
        String like = Searcher.containing(t9key);
        // The same escaped pattern fills both the pinyin and short_pinyin placeholders.
        Cursor cursor = UserDataProvider.getHelperInstance(this.context).getDatabase().rawQuery(like_statement, new String[]{String.valueOf(departmentId), like, like});
        if (cursor != null && !cursor.isClosed()) {
            String t9key_limit = t9key.toLowerCase(Locale.ENGLISH);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String jid = cursor.getString(cursor.getColumnIndex("jid"));
                String nickname = nameOrDefault(cursor.getString(cursor.getColumnIndex("nickname")));
                String shortpinyin = cursor.getString(cursor.getColumnIndex("short_pinyin"));
                String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
                String avatar_uri = cursor.getString(cursor.getColumnIndex("avatar_url"));
                PinyinMatch pm = null;
                // The key is lowered before the short-pinyin test. A hit there is matched against
                // short_pinyin and shown in upper case; otherwise the full pinyin is matched. In
                // both cases "," is passed as the separator, and the score is copied before
                // recycle().
                if (shortpinyin.contains(t9key_limit)) {
                    pm = PinyinMatch.match(shortpinyin, t9key, true, ",");
                    pm.matched = pm.matched.toUpperCase(Locale.ENGLISH);
                } else {
                    pm = PinyinMatch.match(pinyin, t9key, true, ",");
                }
                SearchItem item = new SearchItem(1, pm.matched, jid);
                item.setHighlight(nickname);
                item.setShortPinyin(avatar_uri);
                item.setScore(pm.score);
                pm.recycle();
                out.add(item);
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    private void searchByWorkCell(String worksell, List<SearchItem> out, String departmentId) {
        String like_statement = "SELECT vcards.jid , vcards.nickname , vcards.avatar_url , vcards.workCell FROM vcards LEFT JOIN contacts ON vcards.jid = contacts.jid LEFT JOIN contactvsgroup ON contacts.jid = contactvsgroup.jid LEFT JOIN department ON contactvsgroup.gid = department.id WHERE department.tid = ? AND ( workCell LIKE ? ) " + " limit 0," + JeApplication.inputTimeout;
        // This pattern is built directly from the digits without Searcher.containing, and the SQL
        // has no ESCAPE clause.
        Cursor cursor = UserDataProvider.getHelperInstance(this.context).getDatabase().rawQuery(like_statement, new String[]{String.valueOf(departmentId), "%" + worksell + "%"});
        if (cursor != null && !cursor.isClosed()) {
            PinyinMatch pm = null;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String jid = cursor.getString(cursor.getColumnIndex("jid"));
                String nickname = nameOrDefault(cursor.getString(cursor.getColumnIndex("nickname")));
                String avatar_uri = cursor.getString(cursor.getColumnIndex("avatar_url"));
                String workCell = cursor.getString(cursor.getColumnIndex("workCell"));
                // One row can add two items, one for a work-cell hit and one for a nickname hit.
                // nameOrDefault never returns empty, so the nickname check turns on contains
                // alone. The SQL filters on workCell only, so a nickname item appears only for
                // rows whose work cell also matched the pattern.
                if (!TextUtils.isEmpty(workCell) && workCell.contains(worksell)) {
                    pm = PinyinMatch.match(workCell, worksell, true, ";");
                    SearchItem item = new SearchItem(1, pm.matched, pm.score, nickname, jid);
                    item.setShortPinyin(avatar_uri);
                    pm.recycle();
                    out.add(item);
                }
                if (!TextUtils.isEmpty(nickname) && nickname.contains(worksell)) {
                    pm = PinyinMatch.match(nickname, worksell, false, null);
                    SearchItem item = new SearchItem(1, pm.matched, pm.score, nickname, jid);
                    item.setShortPinyin(avatar_uri);
                    pm.recycle();
                    out.add(item);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    /**
     * Null or empty names become the unknown_name string resource, so items never show a blank
     * name.
     */
    private String nameOrDefault(String name) {
        if (TextUtils.isEmpty(name))
            name = this.context.getResources().getString(R.string.unknown_name);
        return name;
    }
}
