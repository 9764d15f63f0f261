/*
 * Searches the local contacts table through a ContentResolver and turns each matching row into a
 * type 2 SearchItem. search picks the query from the shape of the input. Input that is not all
 * digits goes to a name LIKE query when it contains Chinese characters, and to a pinyin or
 * short-pinyin query otherwise. All-digit input goes to a name-or-phone query and, when flag bit
 * 0x40 is set, also to a T9 key query. Every query appends to the same list, is capped by the
 * limit field unless that is -1, and walks its cursor from first row to last before closing it.
 */
package com.renlelia.qixin.search;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.providers.LocalContactContract;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.PinyinUtils;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 类ContactSearcher.java的实现描述：从通讯录联系人中搜索
 */
public class ContactSearcher implements Searcher {
    private Context context;
    private ContentResolver resolver;
    /**
     * -1 means no cap; any other value is sent to the provider as a limit query parameter of the
     * form 0,limit, e.g. 50 gives limit=0,50.
     */
    private int limit = JeApplication.inputTimeout;
    /**
     * Bit flags; only 0x40 is read here, and it turns on the T9 pass for digit-only input.
     */
    private int flags;

    public ContactSearcher(Context context, ContentResolver resolver, int flag) {
        this.context = context;
        this.resolver = resolver;
        this.flags = flag;
    }

    @Override
    public List<SearchItem> search(String text) {
        // A missing resolver yields null rather than an empty list, so callers must handle both.
        if (resolver == null) {
            return null;
        }

        List<SearchItem> tempList = new ArrayList<SearchItem>();
        // Digit-only input is treated as a phone number or T9 key sequence; anything else is
        // matched as text.
        if (!ChatHelper.isDigitsOnly(text)) {
            if (com.renlelia.qixin.utils.PinyinUtils2.containsChinese(text)) {
                searchByName(text, tempList);
            } else {
                searchByPinyin(text, tempList);
            }
        } else {
            searchByPhone(text, tempList);
            // The T9 pass runs after the phone pass and adds to the same list, so one contact can
            // appear once from each.
            if ((flags & 0x40) != 0) {
                searchByT9(text, tempList);
            }
        }

        return tempList;
    }

    private void searchByName(String text, List<SearchItem> tempList) {
        Uri uri;
        String[] projection = new String[]{"jid", "name"};
        if (-1 == limit) {
            uri = LocalContactContract.CONTENT_URI;
        } else {
            uri = LocalContactContract.CONTENT_URI.buildUpon()
                    .appendQueryParameter("limit", "0," + limit).build();
        }

        // M escapes every %, _ and M in text, so they are matched literally.
        String value = Searcher.containing(text);

        // Only the name column is searched, and the escape character named here must be the one
        // Searcher.containing escapes with.
        String nameCondition = "name like ? ESCAPE 'M'";

        Cursor cursor = resolver.query(
                uri,
                projection,
                nameCondition,
                new String[]{value},
                null);

        // A null or already closed cursor leaves tempList unchanged.
        if (cursor == null || cursor.isClosed()) {
            return;
        } else {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String jid = cursor.getString(cursor.getColumnIndex("jid"));
                String rawName = cursor.getString(cursor.getColumnIndex("name"));
                // Empty names are replaced before they become the item's text and highlight.
                String name = resolveName(rawName);
                // Here the whole resolved name is the item's text, and no score is set.
                SearchItem searchItem = new SearchItem(2, name, jid);
                searchItem.setHighlight(name);
                tempList.add(searchItem);
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    /**
     * Returns rawName, or the unknown_name string resource when it is null or empty, so items
     * never carry an empty title.
     */
    private String resolveName(String rawName) {
        if (TextUtils.isEmpty(rawName)) {
            return context.getResources().getString(R.string.unknown_name);
        } else {
            return rawName;
        }
    }

    private void searchByPinyin(String text, List<SearchItem> tempList) {
        // Both pinyin columns are fetched because the loop re-matches text against them to build
        // the displayed match.
        String[] projection = new String[]{"jid", "name", "pinyin", "short_pinyin"};
        Uri uri;

        if (-1 == limit) {
            uri = LocalContactContract.CONTENT_URI;
        } else {
            uri = LocalContactContract.CONTENT_URI.buildUpon().appendQueryParameter("limit", "0," + limit).build();
        }
        String escape = "M";
        String value = Searcher.containing(text);
        String pinyinCondition = "";
        pinyinCondition += "pinyin like ? ESCAPE '" + escape + "'";
        pinyinCondition += " or ";
        // The same escaped pattern is bound to both placeholders, so a row matches if either
        // column contains text.
        pinyinCondition += ("short_pinyin like ? ESCAPE '" + escape + "'");

        Cursor cursor = resolver.query(
                uri,
                projection,
                pinyinCondition,
                new String[]{value, value},
                null);
        if (cursor == null || cursor.isClosed()) {
            return;
        } else {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String jid = cursor.getString(cursor.getColumnIndex("jid"));
                String rawName = cursor.getString(cursor.getColumnIndex("name"));
                String name = resolveName(rawName);
                String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
                String shortPinyin = cursor.getString(cursor.getColumnIndex("short_pinyin"));

                PinyinMatch pinyinMatch;
                // A hit in short pinyin wins; otherwise the full pinyin is matched, with comma as
                // the separator in both cases. contains is case-sensitive while SQLite LIKE
                // ignores ASCII case, so a row found by LIKE can still take the full-pinyin
                // branch.
                if (shortPinyin.contains(text)) {
                    pinyinMatch = PinyinMatch.match(shortPinyin, text, true, ",");
                    pinyinMatch.matched = pinyinMatch.matched.toUpperCase(Locale.ENGLISH);
                } else {
                    pinyinMatch = PinyinMatch.match(pinyin, text, true, ",");
                }

                // The item's text is the matched pinyin, its highlight the resolved name and its
                // score the match score; all three are read before recycle, and pinyinMatch is not
                // used after it.
                SearchItem searchItem = new SearchItem(2, pinyinMatch.matched, jid);
                searchItem.setHighlight(name);
                searchItem.setScore(pinyinMatch.score);
                pinyinMatch.recycle();
                tempList.add(searchItem);
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    /**
     * Matches digit input against name and phone number with a plain LIKE and no escape clause;
     * digit-only text holds no % or _, so the pattern is literal.
     */
    private void searchByPhone(String text, List<SearchItem> tempList) {
        String[] projection = new String[]
                {"jid", "name", "phonenum"};
        Uri uri;
        if (-1 == limit) {
            uri = LocalContactContract.CONTENT_URI;
        } else {
            uri = LocalContactContract.CONTENT_URI.buildUpon()
                    .appendQueryParameter("limit", "0," + limit).build();
        }
        // e.g. text 138 gives %138%.
        String value = "%" + text + "%";

        String condition = "";
        condition += "name like ?";
        condition += " or ";
        condition += ("phonenum like ?");

        Cursor cursor = resolver.query(
                uri,
                projection,
                condition,
                new String[]{value, value},
                null
        );
        if (cursor == null || cursor.isClosed()) {
            return;
        } else {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String jid = cursor.getString(cursor.getColumnIndex("jid"));
                String rawName = cursor.getString(cursor.getColumnIndex("name"));
                String name = resolveName(rawName);
                String phone = cursor.getString(cursor.getColumnIndex("phonenum"));

                // The SQL only says that one of the two columns matched. Each column is rechecked
                // here and can add its own item, so a row matching both yields two items.
                if (!TextUtils.isEmpty(phone) && phone.contains(text)) {
                    // Phone numbers are matched with ; as the separator; the name check below uses
                    // the flag false and no separator.
                    PinyinMatch pinyinMatch = PinyinMatch.match(phone, text, true, ";");
                    SearchItem searchItem = new SearchItem(2,
                            pinyinMatch.matched, pinyinMatch.score, name, jid);
                    pinyinMatch.recycle();
                    tempList.add(searchItem);
                }
                // name is the resolved name, so a contact without a name is tested against the
                // unknown_name text.
                if (!TextUtils.isEmpty(name) && name.contains(text)) {
                    PinyinMatch pinyinMatch = PinyinMatch.match(name, text, false, null);
                    SearchItem searchItem = new SearchItem(2,
                            pinyinMatch.matched, pinyinMatch.score, name, jid);
                    pinyinMatch.recycle();
                    tempList.add(searchItem);
                }

                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    /**
     * Finds contacts whose t9key column contains the typed digits, then maps the digit hit back
     * onto the pinyin letters.
     */
    private void searchByT9(String text, List<SearchItem> tempList) {
        String[] projection = new String[]{"jid", "name", "pinyin", "short_pinyin"};
        Uri uri;

        if (-1 == limit)
            uri = LocalContactContract.CONTENT_URI;
        else
            uri = LocalContactContract.CONTENT_URI.buildUpon()
                    .appendQueryParameter("limit", "0," + limit).build();

        String escape = "M";

        // e.g. text 46 gives %M46%, where the escape character before the first digit makes that
        // digit match literally.
        String value = "%" + escape + text + "%";

        String t9Condition = "t9key like ?  ESCAPE '" + escape + "' ";

        Cursor cursor = resolver.query(
                uri,
                projection,
                t9Condition,
                new String[]{value},
                null);
        if (cursor == null || cursor.isClosed()) {
            return;
        } else {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String jid = cursor.getString(cursor.getColumnIndex("jid"));
                String rawName = cursor.getString(cursor.getColumnIndex("name"));
                String name = resolveName(rawName);
                String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
                String shortPinyin = cursor.getString(cursor.getColumnIndex("short_pinyin"));
                // Both pinyin forms become digit keys so the typed digits can be located in them.
                // The index found in a key is reused as an index into the pinyin string, which
                // relies on toT9Key giving one digit per letter.
                String shortPinyinKey = PinyinUtils.toT9Key(shortPinyin);
                String pinyinKey = PinyinUtils.toT9Key(pinyin);

                PinyinMatch pinyinMatch;
                SearchItem searchItem;
                // Short pinyin is tried first and full pinyin only if it has no hit, so each row
                // adds at most one item; a row whose keys contain neither adds none.
                if (shortPinyinKey.contains(text)) {
                    int start = shortPinyinKey.indexOf(text);
                    // e.g. text "46" found at index 1 gives end 3, so matchedPinyin =
                    // shortPinyin.substring(1, 3).
                    int end = start + text.length();
                    String matchedPinyin = shortPinyin.substring(start, end);
                    pinyinMatch = PinyinMatch.match(shortPinyin, matchedPinyin, true, ",");
                    // Only a short-pinyin match is upper-cased; the full-pinyin branch below keeps
                    // the case it gets.
                    pinyinMatch.matched = pinyinMatch.matched.toUpperCase(Locale.ENGLISH);
                    searchItem = new SearchItem(2, pinyinMatch.matched, jid);
                    searchItem.setHighlight(name);
                    searchItem.setScore(pinyinMatch.score);
                    // matchedPinyin, the pinyin letters under the typed digits, is stored on the
                    // item.
                    searchItem.setPinyin(matchedPinyin);
                    pinyinMatch.recycle();
                    tempList.add(searchItem);
                } else if (pinyinKey.contains(text)) {
                    int start = pinyinKey.indexOf(text);
                    int end = start + text.length();
                    // The same key-to-letter index mapping as above, applied to the full pinyin.
                    String matchedPinyin = pinyin.substring(start, end);
                    pinyinMatch = PinyinMatch.match(pinyin, matchedPinyin, true, ",");
                    searchItem = new SearchItem(2, pinyinMatch.matched, jid);
                    searchItem.setHighlight(name);
                    searchItem.setScore(pinyinMatch.score);
                    searchItem.setPinyin(matchedPinyin);
                    pinyinMatch.recycle();
                    tempList.add(searchItem);
                }

                cursor.moveToNext();
            }
            cursor.close();
        }
    }
}
